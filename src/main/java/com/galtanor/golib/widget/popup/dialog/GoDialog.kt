/*
 * Builds and shows a platform AlertDialog with a title, a message and up to two buttons, and hands
 * each button listener a GoDialog that wraps it so the listener can close it. The Builder setters
 * only record values. show() creates the dialog, shows it and only then wires the listeners, so
 * the GoDialog it returns is already visible. Calling show() twice on one Builder creates two
 * separate dialogs.
 */
package com.galtanor.golib.widget.popup.dialog

import android.app.AlertDialog
import android.content.Context

import com.galtanor.golib.widget.popup.dialog.base.IDialog

/**
 * 简单的标题/内容/两个按钮对话框。
 * A button tap calls its listener only; the listener decides whether to dismiss.
 */
class GoDialog private constructor(private val dialog: AlertDialog) : IDialog {

    /**
     * Checking isShowing makes a second dismiss, or one after the user has cancelled, do nothing.
     */
    override fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var content: String? = null
        private var positiveText: String? = null
        private var positiveListener: IDialog.OnClickListener? = null
        private var negativeText: String? = null
        private var negativeListener: IDialog.OnClickListener? = null
        /**
         * Both default to true, so back and outside taps close the dialog unless they are turned
         * off.
         */
        private var cancelable = true
        private var cancelableOutSide = true

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setPositiveButton(text: String, listener: IDialog.OnClickListener): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: IDialog.OnClickListener): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        /**
         * 返回键能否关闭
         */
        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * 点击外部能否关闭（仅在cancelable时有效）
         */
        fun setCancelableOutSide(cancelableOutSide: Boolean): Builder {
            this.cancelableOutSide = cancelableOutSide
            return this
        }

        fun show(): GoDialog {
            val builder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
            // Listeners are bound after show(), so a tap does not dismiss on its own.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, null)
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, null)
            }
            val alertDialog = builder.create()
            // setCanceledOnTouchOutside(true) would also make the dialog cancelable.
            alertDialog.setCanceledOnTouchOutside(cancelable && cancelableOutSide)
            val goDialog = GoDialog(alertDialog)
            // getButton returns null until the dialog has been shown, so binding must follow
            // show(). The wrapper is created first so that the listeners can receive it.
            alertDialog.show()
            bind(alertDialog, AlertDialog.BUTTON_POSITIVE, positiveListener, goDialog)
            bind(alertDialog, AlertDialog.BUTTON_NEGATIVE, negativeListener, goDialog)
            return goDialog
        }

        private fun bind(alertDialog: AlertDialog, which: Int, listener: IDialog.OnClickListener?, goDialog: GoDialog) {
            // A button with no text was never added, so getButton gives null and nothing is bound.
            // A button with text but no listener keeps AlertDialog's default click, which closes
            // the dialog.
            val button = alertDialog.getButton(which) ?: return
            if (listener != null) {
                button.setOnClickListener { listener.onClick(goDialog) }
            }
        }
    }
}
