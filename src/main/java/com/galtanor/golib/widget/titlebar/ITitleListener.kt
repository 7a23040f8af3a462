/*
 * Callbacks for taps on a title bar's left button, right button and title; only the left-button
 * callback also receives a Context.
 */
package com.galtanor.golib.widget.titlebar

import android.content.Context
import android.view.View

interface ITitleListener {
    /**
     * 点击左边回调
     */
    fun onClickLeftButon(view: View, context: Context)

    /**
     * 点击右边回调
     */
    fun onClickRightButton(view: View)

    /**
     * 点击标题回调
     */
    fun onClickTitle(view: View)
}
