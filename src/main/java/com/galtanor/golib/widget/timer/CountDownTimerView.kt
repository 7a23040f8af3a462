/*
 * A TextView button that, after a click, counts down from totalSecond seconds (an XML attribute,
 * 60 by default). It shows the remaining seconds and stays disabled until the countdown ends. Each
 * click goes first to this view's own OnClickListener, and that listener's isSuccess result
 * decides whether the countdown starts. The timer is created once and restarted on later clicks.
 * The starting text is kept in tip and restored when the countdown finishes, on reset, and when
 * the view leaves its window.
 */
package com.galtanor.golib.widget.timer

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import java.text.DecimalFormat

class CountDownTimerView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    TextView(context, attrs, defStyle), View.OnClickListener {
    // 设置总时长
    private var totalSecond: Int

    private var drawableColor: Int
    var timer: CountDownTimer? = null
    private var tip: String

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {}
    constructor(context: Context) : this(context, null, 0) {}

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, com.galtanor.golib.R.styleable.CountDownTimerView)
        totalSecond = typedArray.getInt(com.galtanor.golib.R.styleable.CountDownTimerView_totalSecond, 60)
        drawableColor =
            typedArray.getColor(com.galtanor.golib.R.styleable.CountDownTimerView_drawableColor, 0xff667888.toInt())
        typedArray.recycle()
        drawBackground()
        // tip must be captured here, before any countdown changes the text, because onFinish and
        // reset restore it.
        tip = text.toString()
        hint = text
        setHintTextColor(Color.WHITE)
        setTextColor(Color.WHITE)
        textAlignment = TEXT_ALIGNMENT_CENTER
        setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (onClickListener != null) {
            onClickListener!!.onClick(this)
        }
        // The countdown runs only when isSuccess is false; the default returns true, so a
        // listener must override it.
        if (onClickListener?.isSuccess()!!) {
            return
        }
        val df = DecimalFormat("00")
        if (timer == null) {
            // With totalSecond 60, the timer runs for 60000 ms and ticks every 1000 ms. A tick
            // with 5400 ms left shows "05 秒", because of integer division and the "00" format.
            timer = object : CountDownTimer(totalSecond * 1000.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Disabling the view on every tick stops repeat clicks from restarting the
                    // countdown while it runs.
                    isClickable = false
                    isEnabled = false
                    text = df.format(millisUntilFinished / 1000) + " 秒"
                }

                override fun onFinish() {
                    text = tip
                    isClickable = true
                    isEnabled = true
                }
            }
        }
        timer?.start()
    }

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    interface OnClickListener {
        fun isSuccess(): Boolean = true

        fun onClick(view: CountDownTimerView)
    }

    private fun drawBackground() {
        val drawable = GradientDrawable()
        drawable.cornerRadius = 15f
        drawable.setStroke(1, Color.WHITE)
        drawable.setColor(ColorStateList.valueOf(drawableColor))
        background = drawable
    }

    override fun onDetachedFromWindow() {
        // A countdown left running would keep updating this view after its screen is gone.
        reset()
        super.onDetachedFromWindow()
    }

    /**
     * reset cancels the timer but keeps the instance, so the next click restarts the same timer.
     */
    fun reset() {
        if (null != timer) {
            timer!!.cancel()
        }
        text = tip
        isClickable = true
        isEnabled = true
    }
}
