/*
 * Builds a 48 dp title bar entirely in code from three TextViews: back text at the start, the
 * title centred and an empty right text at the end, each as tall as the bar. Taps go to the single
 * ITitleListener set later, and the left tap also passes the Activity found behind the view's
 * context.
 */
package com.galtanor.golib.widget.titlebar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import com.galtanor.golib.utils.ScreenUtils

/**
 * 标题栏：左边返回、中间标题、右边按钮，全部代码创建。
 * The title comes from android:text in XML or setTitle().
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val tvLeft: TextView
    private val tvTitle: TextView
    private val tvRight: TextView
    /**
     * Stays null until setOnTitleBarListener is called, so earlier taps do nothing; the click
     * lambdas read it when tapped, not when they are created.
     */
    private var listener: ITitleListener? = null

    init {
        // Only android:text is requested, so it sits at index 0; recycle must come after the read.
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val title = typedArray.getText(0)
        typedArray.recycle()

        minimumHeight = ScreenUtils.dp2px(context, 48f)
        val padding = ScreenUtils.dp2px(context, 12f)
        tvLeft = createTextView("返回", 15f, padding)
        tvTitle = createTextView(title ?: "", 17f, padding)
        tvRight = createTextView("", 15f, padding)
        // The add order fixes the child indices: 0 is the left text, 1 the title and 2 the right
        // text.
        addView(tvLeft, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(tvRight, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL))

        tvLeft.setOnClickListener { listener?.onClickLeftButon(it, findActivity()) }
        tvTitle.setOnClickListener { listener?.onClickTitle(it) }
        tvRight.setOnClickListener { listener?.onClickRightButton(it) }
    }

    fun setOnTitleBarListener(listener: ITitleListener) {
        this.listener = listener
    }

    fun setTitle(title: CharSequence) {
        tvTitle.text = title
    }

    private fun createTextView(text: CharSequence, sizeSp: Float, padding: Int): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        tv.setTextColor(Color.BLACK)
        tv.gravity = Gravity.CENTER
        tv.setPadding(padding, 0, padding, 0)
        return tv
    }

    /**
     * The Activity behind a themed context wrapper, so OnTitleBarListener's finish() works; else the
     * view's context.
     */
    private fun findActivity(): Context {
        var ctx: Context = context
        // Activity is itself a ContextWrapper, so the check sits inside the loop. For a
        // ContextThemeWrapper around an Activity, one baseContext step finds it. An application
        // context leads to no Activity, so the view's own context is returned.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return context
    }
}
