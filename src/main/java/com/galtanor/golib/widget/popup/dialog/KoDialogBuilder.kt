/*
 * Collects dialog settings into one DialogOptions object through chained setters. Each setter
 * writes a field and returns the builder, and build hands that same object to a new KoDialog.
 * Later calls overwrite earlier ones, so setPercentWidth after isPopFromBottom wins. When the
 * default dialog is chosen, build itself overwrites the layout, size, animation and gravity.
 * Methods that measure the screen cast the context to Activity and throw if it is not one.
 */
package com.galtanor.golib.widget.popup.dialog

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.galtanor.golib.R
import com.galtanor.golib.utils.ScreenUtils

class KoDialogBuilder(private val context: Context) {
    private val dialogOptions = DialogOptions(context)

    /**
     * 设置布局文件与子View的操作
     * @param resId 布局ID
     * @return Builder
     */
    fun setLayoutRes(@LayoutRes resId: Int): KoDialogBuilder {
        // KoDialog inflates this only when it is above zero and no layout view is set; otherwise
        // showing throws.
        dialogOptions.layoutRes = resId
        return this
    }

    /**
     * 设置外部可以点击
     * @param cancelable true:可以, false:不可以
     * @return Builder
     */
    fun setOutsideCancelable(cancelable: Boolean): KoDialogBuilder {
        dialogOptions.outsideCancelable = cancelable
        return this
    }

    /**
     * 设置动画
     * @param resId 动画资源id
     * @return Builder
     */
    fun setAnimRes(resId: Int): KoDialogBuilder {
        dialogOptions.animRes = resId
        return this
    }

    /**
     * 设置自定义布局监听器
     * @param listener 自定义布局监听器
     * @return Builder
     */
    fun setCustomLayoutListener(listener: CustomLayoutListener): KoDialogBuilder {
        dialogOptions.customListener = listener
        return this
    }

    /**
     * 设置能否可以取消
     * @param cancelable true:可以, false:不可以
     * @return Builder
     */
    fun setCancelable(cancelable: Boolean): KoDialogBuilder {
        dialogOptions.isCancelable = cancelable
        return this
    }

    /**
     * 设置宽度
     * @param w 默认：Wrap-Content
     * @return Builder
     */
    fun setWidth(w: Int): KoDialogBuilder {
        // Values of zero or below leave the window at wrap content, since KoDialog applies only
        // positive sizes.
        dialogOptions.width = w
        return this
    }

    /**
     * 设置高度
     * @param h 默认：Wrap-Content
     * @return Builder
     */
    fun setHeight(h: Int): KoDialogBuilder {
        dialogOptions.height = h
        return this
    }

    /**
     * 设置背景昏暗度
     * @param dim 背景昏暗度
     * @return Builder
     */
    fun setDimAmount(dim: Float): KoDialogBuilder {
        dialogOptions.dimAmount = dim
        return this
    }

    fun isDefaultDialog(
        isDefault: Boolean,
        title: String,
        content: String,
        defaultThemeListener: DefaultDialogOnClickButtonListener? = null
    ): KoDialogBuilder {
        dialogOptions.isDefaultDialog = isDefault
        dialogOptions.title = title
        dialogOptions.tipContent = content
        dialogOptions.defaultDialogOnClickButtonListener = defaultThemeListener
        return this
    }

    /**
     *  底部弹出宽度撑满屏幕
     */
    fun isPopFromBottom(isBottom: Boolean): KoDialogBuilder {
        dialogOptions.isPopFromBottom = isBottom
        if (isBottom) {
            dialogOptions.animRes = R.style.PopupFromBottom
            dialogOptions.gravity = Gravity.BOTTOM
            // Full screen width; a later setPercentWidth or setWidth call replaces it.
            dialogOptions.width = ScreenUtils.getScreenWidth(context as Activity)
        }
        return this
    }

    /**
     * A set view takes precedence over any layout resource, including the default dialog layout
     * that build assigns.
     */
    fun setLayoutView(view: View): KoDialogBuilder {
        dialogOptions.layoutView = view
        return this
    }

    fun setPercentWidth(percent: Float): KoDialogBuilder {
        dialogOptions.percentWidth = percent
        // Example: a 1080-pixel screen and 0.5 give 540; toInt drops any fraction.
        dialogOptions.width = ((ScreenUtils.getScreenWidth(context as Activity)) * percent).toInt()
        return this
    }

    fun build(): KoDialog {
        if (dialogOptions.isDefaultDialog) {
            dialogOptions.layoutRes = R.layout.layout_dialog_default
            // Discards any width set earlier; on a 1080-pixel screen this is 918.
            dialogOptions.width = ((ScreenUtils.getScreenWidth(context as Activity)) * 0.85f).toInt()
            dialogOptions.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (dialogOptions.isPopFromBottom) {
                dialogOptions.animRes = R.style.PopupFromBottom
                dialogOptions.gravity = Gravity.BOTTOM
            } else {
                dialogOptions.animRes = R.style.PopupFromUp
                dialogOptions.gravity = Gravity.CENTER
            }
        }

        // The dialog keeps this very options object, so setters called on the builder afterwards
        // still change it.
        return KoDialog(dialogOptions)
    }
}
