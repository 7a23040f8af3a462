/*
 * Lets button listeners close the dialog they were called from.
 */
package com.galtanor.golib.widget.popup.dialog.base

/**
 * 对话框，按钮回调中可用它关闭对话框
 */
interface IDialog {

    fun dismiss()

    interface OnClickListener {
        fun onClick(dialog: IDialog)
    }
}
