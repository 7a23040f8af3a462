/*
 * Callback that receives a dialog's inflated custom layout view for setup.
 */
package com.galtanor.golib.widget.popup.dialog

import android.view.View

/**
 * Dialog 自定义布局回调
 */
interface CustomLayoutListener {
    fun customLayout(view: View)
}
