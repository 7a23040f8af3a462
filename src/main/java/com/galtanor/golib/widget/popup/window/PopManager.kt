package com.galtanor.golib.widget.popup.window

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * 弹出窗口
 */
class PopManager(private val activity: Activity) {

    /**
     * 在anchor右侧弹出layoutRes，垂直居中对齐；显示前先调用init
     * @param init 收到加载好的布局和layoutRes，用于绑定子View
     */
    fun popRight(anchor: View, @LayoutRes layoutRes: Int, init: (view: View, layoutRes: Int) -> Unit): PopupWindow {
        val view = LayoutInflater.from(activity).inflate(layoutRes, FrameLayout(activity), false)
        init(view, layoutRes)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // A background is needed for outside touches and back to close the window.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // showAsDropDown starts below the anchor's left edge: move right by its width and up to centre.
        val yOff = -(anchor.height + view.measuredHeight) / 2
        popupWindow.showAsDropDown(anchor, anchor.width, yOff)
        return popupWindow
    }
}
