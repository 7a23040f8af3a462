/*
 * Default title bar callbacks: a left-button tap finishes the given context, which must be an
 * Activity or the cast throws; right-button and title taps do nothing.
 */
package com.galtanor.golib.widget.titlebar

import android.app.Activity
import android.content.Context
import android.view.View

abstract class OnTitleBarListener : ITitleListener {
    override fun onClickLeftButon(view: View, context: Context) {
        (context as Activity).finish()
    }

    override fun onClickRightButton(view: View) {}

    override fun onClickTitle(view: View) {}
}
