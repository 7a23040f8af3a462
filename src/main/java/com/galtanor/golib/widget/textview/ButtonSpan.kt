/*
 * A clickable text span that draws its text in a fixed color at a 16dp size without underline. It
 * passes clicks to an optional listener.
 */
package com.galtanor.golib.widget.textview

import android.content.Context
import android.content.res.Resources
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ButtonSpan(private val context: Context, internal var onClickListener: View.OnClickListener?, private val color: Int = 0xFFFE9A00.toInt()) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.textSize = dip2px(16f).toFloat()
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // A null listener makes the click do nothing.
        if (onClickListener != null) {
            onClickListener!!.onClick(widget)
        }
    }

    companion object {

        fun dip2px(dipValue: Float): Int {
            // The density comes from the system resources, not from the stored context.
            val scale = Resources.getSystem().displayMetrics.density
            // Adding 0.5 rounds positive values to the nearest pixel. For example, density 1.5
            // gives 16*1.5+0.5 = 24.5, which truncates to 24.
            return (dipValue * scale + 0.5f).toInt()
        }
    }
}
