/*
 * A TextView that appends a red asterisk to whatever text goes through setText, marking the field
 * as required.
 */
package com.galtanor.golib.widget.textview

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView

class RequiredTextView : TextView {


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context): this(context, null, 0)



    override fun setText(text: CharSequence?, type: BufferType?) {
        // Null text becomes the string "null" here. Every call adds another asterisk, so text that
        // already ends in one shows two.
        val spannable = SpannableString(text.toString() + "*")
        // Only the last character is colored. For example, "Name" becomes "Name*" with the span
        // covering positions 4 to 5.
        spannable.setSpan(ForegroundColorSpan(Color.RED), spannable.length - 1, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(spannable, type)
    }
}
