/*
 * A horizontal progress bar that draws a background line across the padded width and a progress
 * line growing from its left end. It can also mark the progress end with a percentage label, an
 * icon, a tip label below and an icon above. onMeasure fixes the line endpoints that both onDraw
 * and the animation read, so the view must be laid out before progress can show. setProgress
 * starts a three-second AutoIncreaseAnimation whose frames update progressWidth, percentText and
 * the tip text size, then request a redraw.
 */
package com.galtanor.golib.widget.progressbar

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import com.galtanor.golib.R
import com.galtanor.golib.utils.ScreenUtils
import java.text.DecimalFormat

class HorizontalProgressBar : View {

    /**
     * 背景进度条的宽度
     */
    private var bgkBarWidth: Int = 0
    /**
     * view的宽度
     */
    private var viewWidth: Int = 0
    /**
     * view的高度
     */
    private var viewHeight: Int = 0
    /**
     * 进度条宽
     */
    private var disWidth: Int = 0
    /**
     * 可绘制区域高度
     */
    private var disHeight: Int = 0
    /**
     * 进度数值（百分之几）
     */
    private var progressNum: Int = 0
    /**
     * 进度条宽
     */
    private var progressWidth: Int = 0

    /**
     * 进度条宽度
     */
    private var progressBarWidth: Int = 0
    /**
     * 进度条距离背景条的高度
     */
    private var progressBarOffsetY: Int = 0

    /**
     * 进度条起点
     */
    private var startX: Float = 0.toFloat()
    /**
     * Vertical centre of the padded area; the background line is horizontal, so stopY is always
     * set equal to it.
     */
    private var startY: Float = 0.toFloat()
    /**
     * 进度终点
     */
    private var stopX: Float = 0.toFloat()
    private var stopY: Float = 0.toFloat()
    /**
     * 进度文本
     */
    private var percentText: String = ""
    /**
     * 标记是否要显示进度文本
     */
    private var isShowPercentText = true
    /**
     * 进度图标资源id
     */
    private var progressIconRes: Int = 0
    /**
     * 进度上的 提示文字
     */
    private var tipText: String = ""
    /**
     * 进度上方图标资源id
     */
    private var topIconRes: Int = 0
    /**
     * 背景paint
     */
    private var bgkPaint: Paint? = null
    /**
     * 进度paint
     */
    private var progressPaint: Paint? = null
    /**
     * 进度文本paint
     */
    private var textPaint: Paint? = null
    /**
     * 进度 提示文字 paint
     */
    private var tipPaint: Paint? = null
    /**
     * 进度 图标 paint
     */
    private var iconPaint: Paint? = null
    private var percentTextBounds: Rect? = null

    private var tipTextBounds: Rect? = null
    /**
     * 进度动画
     */
    private var anim: AutoIncreaseAnimation? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Without attributes, as from the one-argument constructor, initAttrs takes the defaults.
        this.initAttrs(attrs)

        bgkPaint = Paint()
        progressPaint = Paint()
        textPaint = Paint()
        tipPaint = Paint()
        iconPaint = Paint()
        tipPaint = Paint()

        // The bar widths come from initAttrs, so these calls must follow it.
        initPaint(bgkPaint, Color.GRAY, bgkBarWidth)
        initPaint(progressPaint, Color.BLUE, progressBarWidth)
        initTextPaint(textPaint, Color.YELLOW, 18f)
        // The tip paint starts at text size 0, so the tip stays invisible until animation frames
        // grow it toward 18sp.
        initTextPaint(tipPaint, Color.BLUE, 0f)

        percentTextBounds = Rect()
        tipTextBounds = Rect()

        anim = AutoIncreaseAnimation()
    }

    private fun initPaint(paint: Paint?, color: Int, strokeWidth: Int) {
        paint!!.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
    }

    private fun initTextPaint(paint: Paint?, color: Int, textSize: Float) {
        paint!!.style = Paint.Style.FILL
        paint.textSize = ScreenUtils.sp2px(context, textSize)
        paint.isAntiAlias = true
        paint.color = color
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar)
        isShowPercentText = array.getBoolean(R.styleable.HorizontalProgressBar_showPercentText, true)
        progressIconRes = array.getResourceId(R.styleable.HorizontalProgressBar_progressIconRes, 0)
        topIconRes = array.getResourceId(R.styleable.HorizontalProgressBar_topIconRes, 0)
        // A tipText attribute that is present but for which getString yields null throws rather
        // than falling back; an absent one leaves the tip empty and undrawn.
        tipText = if (array.hasValue(R.styleable.HorizontalProgressBar_tipText)) {
            array.getString(R.styleable.HorizontalProgressBar_tipText) ?: throw NullPointerException()
        } else {
            ""
        }
        bgkBarWidth = array.getInt(R.styleable.HorizontalProgressBar_bgkBarWidth, 15)
        // Read after bgkBarWidth because the progress bar defaults to the background width, which
        // is 15 unless set.
        progressBarWidth = array.getInt(R.styleable.HorizontalProgressBar_progressBarWidth, bgkBarWidth)
        progressBarOffsetY = array.getInt(R.styleable.HorizontalProgressBar_progressBarOffsetY, 0)

        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For wrap_content the spec's size is the width the parent offers, known on the first pass
        // too, before the parent has a measured width of its own.
        viewWidth = getSize(widthMeasureSpec)
        val viewHeightModel = getMode(heightMeasureSpec)
        // A wrap_content (AT_MOST) height is a fixed 100dp converted to pixels; any other mode
        // takes whatever size the spec carries.
        viewHeight = if (viewHeightModel == View.MeasureSpec.AT_MOST) ScreenUtils.dp2px(context, 100f) else getSize(heightMeasureSpec)
        disWidth = viewWidth - paddingLeft - paddingRight
        disHeight = viewHeight - paddingTop - paddingBottom

        // Example: width 300, horizontal padding 20 each side, height 100 and vertical padding 10
        // each side make the line run from x 20 to 280 at y 50.
        startX = paddingLeft.toFloat()
        startY = disHeight / 2.0f + paddingTop
        stopX = startX + disWidth
        stopY = startY

        this.setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawLine(startX, startY, stopX, stopY, bgkPaint!!)
        // The progress line starts at the same x but is shifted down by progressBarOffsetY and is
        // progressWidth long, which stays 0 until the animation runs.
        canvas?.drawLine(startX, startY + progressBarOffsetY, startX + progressWidth, startY + progressBarOffsetY, progressPaint!!)

        textPaint!!.getTextBounds(percentText, 0, percentText.length, percentTextBounds)

        if (isShowPercentText) {
            // With the default left alignment the label's left edge sits at the progress end, and
            // a baseline at startY plus half the text height centres it on the bar.
            canvas?.drawText(percentText, startX + progressWidth, startY + percentTextBounds!!.height() / 2, textPaint!!)
        }

        if (progressIconRes != 0) {
            // The bitmap is decoded on every draw, including every animation frame; its top-left
            // corner sits at the progress end, centred vertically on the bar.
            val progressBitmap = BitmapFactory.decodeResource(resources, progressIconRes)
            canvas?.drawBitmap(progressBitmap, startX + progressWidth, startY - progressBitmap.height / 2, iconPaint)
        }

        if (tipText.isNotEmpty()) {
            tipPaint!!.getTextBounds(tipText, 0, tipText.length, tipTextBounds)
            // The tip is centred horizontally on the progress end; its baseline is half the view
            // height plus 1.5 text heights plus bgkBarWidth, measured from viewHeight rather than
            // startY, so padding does not move it.
            canvas?.drawText(tipText, startX + progressWidth - tipTextBounds!!.width() / 2, viewHeight / 2 + tipTextBounds!!.height() * 1.5f + bgkBarWidth, tipPaint!!)
        }
        if (topIconRes != 0) {
            val bitmap = BitmapFactory.decodeResource(resources, topIconRes)
            // The icon's top sits two icon heights above the view's middle, leaving one icon
            // height between its bottom edge and the middle.
            canvas?.drawBitmap(bitmap, startX + progressWidth, (viewHeight / 2).toFloat() - 2.0f * bitmap.height, iconPaint)
        }
    }

    private fun getSize(measureSpec: Int): Int {
        return MeasureSpec.getSize(measureSpec)
    }

    private fun getMode(measureSpec: Int): Int {
        return MeasureSpec.getMode(measureSpec)
    }

    /**
     * 进度动画
     */
    inner class AutoIncreaseAnimation : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            super.applyTransformation(interpolatedTime, t)
            // Both ends come from onMeasure, so a frame that runs before layout gives 0. Example:
            // progressNum 40 over a 260px line gives 52px halfway and 104px at the end.
            progressWidth = (progressNum * interpolatedTime / 100 * (stopX - startX)).toInt()
            val percentFormat = DecimalFormat("0")
            // The 0 pattern rounds to a whole number: progressNum 40 shows 20% halfway and 40% at
            // the end.
            percentText = percentFormat.format(progressNum * interpolatedTime / 100 * 100) + "%"
            // The tip text grows from 0 to 18sp over the animation and keeps the size of the last
            // frame afterwards.
            tipPaint!!.textSize = ScreenUtils.sp2px(context, 18 * interpolatedTime)
            this@HorizontalProgressBar.postInvalidate()
        }

    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        progressNum = progress
        anim!!.duration = 3000
        // Each call restarts from zero over 3000 ms; nothing limits progress to 0..100, so a
        // larger value draws the line past stopX.
        startAnimation(anim)
    }
}
