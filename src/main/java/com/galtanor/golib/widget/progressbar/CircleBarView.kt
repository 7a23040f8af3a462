/*
 * A circular progress view that draws a background arc, a progress arc and a centred percentage
 * label framed by two short green arcs, all placed from one square drawing rectangle. The
 * constructor reads the XML attributes first and then builds the paints, so attribute colours and
 * bar width reach them. onMeasure squares the view and sets rectF, which onDraw uses for every
 * shape. setProgressNum runs a three-second CirlceBarAnimation whose frames rewrite
 * progressSweepAngle and strText and then request a redraw.
 */
package com.galtanor.golib.widget.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import com.galtanor.golib.R
import com.galtanor.golib.utils.ScreenUtils
import com.orhanobut.logger.Logger
import java.text.DecimalFormat

class CircleBarView : View {


    /**
     * 背景圆圈直径
     */
    private var diameter: Int = 0
    /**
     * 中间文字
     */
    private var strText: String = ""

    /**
     * Target percentage set by setProgressNum; it is never drawn directly, because each animation
     * frame scales it by the interpolated time.
     */
    private var progressNum = 0f
    /**
     * 背景的开始角度
     */
    private var bgkStartAngle: Int = 0
    /**
     * 背景的划过角度
     */
    private var bgkSweepAngle: Int = 360
    /**
     * 背景默认color
     */
    private var bgkColor: Int = Color.GRAY
    /**
     * 文字颜色
     */
    private var textColor: Int = Color.BLACK
    /**
     * 进度的开始角度
     */
    private var progressStartAngle: Int = 0
    /**
     * 进度的划过角度
     */
    private var progressSweepAngle = 360 * 3 / 4
    /**
     * 进度默认color
     */
    private var progressColor: Int = Color.BLUE
    /**
     * 圆弧宽度
     */
    private var barWidth: Int = 20

    /**
     * 背景画笔
     */
    private var bgkPain: Paint? = null
    /**
     * 进度画笔
     */
    private var progressPain: Paint? = null
    /**
     * 文字画笔
     */
    private var textPain: Paint? = null
    /**
     * 文字上下弧线画笔
     */
    private var downArcPain: Paint? = null
    /**
     * 绘图的矩形
     */
    private var rectF: RectF? = null
    /**
     * 文字的宽高范围
     */
    private var textBounds: Rect? = null
    /**
     * 进度动画
     */
    private var anim: CirlceBarAnimation? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Must run before the paints are built, because initPaint reads barWidth and the colour
        // fields that this sets.
        this.initAttrs(attrs)
        this.bgkPain = Paint()
        this.initPaint(bgkPain, bgkColor)
        this.progressPain = Paint()
        this.initPaint(progressPain, progressColor)

        this.textPain = Paint()
        textPain!!.style = Paint.Style.FILL
        textPain!!.strokeWidth = 12f
        textPain!!.textSize = ScreenUtils.sp2px(context, 18f)
        textPain!!.color = textColor

        textPain!!.isAntiAlias = true
        textPain!!.textAlign = Paint.Align.CENTER

        this.downArcPain = Paint()
        downArcPain!!.color = Color.GREEN
        downArcPain!!.style = Paint.Style.STROKE
        downArcPain!!.strokeWidth = 2f
        this.rectF = RectF()
        textBounds = Rect()

        anim = CirlceBarAnimation()
    }

    /**
     * 初始化相关属性
     */
    private fun initAttrs(attrs: AttributeSet?) {
        // Without attributes, as from the one-argument constructor, every value takes its default.
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView)

        // getDimension returns pixels, and the 100 and 10 fallbacks are taken as pixels too,
        // unlike the text size, which is converted from sp.
        diameter = array.getDimension(R.styleable.CircleBarView_diameter, 100f).toInt()

        barWidth = array.getDimension(R.styleable.CircleBarView_barWidth, 10f).toInt()

        bgkColor = array.getInt(R.styleable.CircleBarView_bgkColor, bgkColor)

        textColor = array.getColor(R.styleable.CircleBarView_textColor, Color.BLACK)

        progressColor = array.getInt(R.styleable.CircleBarView_progressColor, progressColor)

        bgkStartAngle = array.getInt(R.styleable.CircleBarView_bgkStartAngle, 0)
        bgkSweepAngle = array.getInt(R.styleable.CircleBarView_bgkSweepAngle, 360)

        // Canvas angles run clockwise from three o'clock, so -90 starts progress at twelve
        // o'clock, while the background defaults to starting at three o'clock.
        progressStartAngle = array.getInt(R.styleable.CircleBarView_progressStartAngle, -90)

        Logger.d("log->--diameter=$diameter")

        array.recycle()
        Logger.d("log->==diameter=$diameter")
    }

    /**
     * Round caps give rounded arc ends, and each stroke spreads barWidth/2 to each side of rectF's
     * outline.
     */
    private fun initPaint(paint: Paint?, color: Int) {
        paint!!.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = barWidth.toFloat()

        paint.color = color
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Measures the whole label, percent sign included; before the first animation frame
        // strText is empty, so only the percent sign shows.
        textPain!!.getTextBounds(strText + "%", 0, strText.length + 1, textBounds)

        // Builds a square whose side is the label width, centred in rectF; top also uses the width
        // so the box stays square. Example: rectF from 10 to 70 and a label 20 wide give a box
        // from 30 to 50.
        val left = rectF!!.left + (rectF!!.width() - textBounds!!.width()) / 2
        val top = rectF!!.top + (rectF!!.height() - textBounds!!.width()) / 2
        val right = left + textBounds!!.width()
        val bottom = top + textBounds!!.width()
        // The arc starting at 20° and sweeping 140° lies below the label, and the one starting at
        // 200° lies above it, leaving 40° gaps at the left and right.
        canvas?.drawArc(RectF(left, top, right, bottom), 20f, (180 - 40).toFloat(), false, downArcPain!!)
        canvas?.drawArc(RectF(left, top, right, bottom), 200f, (180 - 40).toFloat(), false, downArcPain!!)
        val rectf = RectF(left, top, right, bottom)
        // With centre alignment x is the label's middle, and adding half the text height to the
        // centre y places the baseline so the glyphs sit roughly centred vertically.
        canvas?.drawText(strText + "%", rectf.centerX(), rectf.centerY() + textBounds!!.height() / 2, textPain!!)
        // The progress arc is drawn after the background so it covers it; until an animation frame
        // runs, progressSweepAngle keeps its initial 270°.
        canvas?.drawArc(rectF!!, bgkStartAngle.toFloat(), bgkSweepAngle.toFloat(), false, bgkPain!!)
        canvas?.drawArc(rectF!!, progressStartAngle.toFloat(), progressSweepAngle.toFloat(), false, progressPain!!)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //侧面预留宽度
        val left = paddingLeft + paddingRight + ((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                ?: 0) + ((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0) + barWidth
        //上下预留空间
        val top = paddingTop + paddingBottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0) + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) + barWidth

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // 测量高度
            measureSize(MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.getMode(heightMeasureSpec)))
            // 测量宽度
            measureSize(MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.getMode(widthMeasureSpec)))
        }
        val measureHeight = measureSize(heightMeasureSpec)
        val measureWidth = measureSize(widthMeasureSpec)
        // Width and height each resolve through measureSize, and the smaller one becomes the
        // square side. Example: diameter 100, width AT_MOST 500 gives 100 and height EXACTLY 80
        // gives 80, so the view is 80x80.
        val min = Math.min(measureWidth, measureHeight)

        //获取较小的那个维度用来确定画笔的最大半径
        setMeasuredDimension(min, min)
        // The inset is the larger of the horizontal and vertical reserves (padding plus margins
        // plus barWidth) and is applied to both axes.
        val start = Math.max(left, top)
                .toFloat()

        Logger.d("log->diameter=$diameter,start=$start,height=$measureHeight,width=$measureWidth")
        // The far edge is min - barWidth whatever the padding. Example: no padding or margins,
        // barWidth 10 and min 80 give rectF (10, 10, 70, 70).
        this.rectF!!.set(start, start, (min - barWidth).toFloat(), (min - barWidth).toFloat())
    }

    /**
     * 用于自定义view的情况下，所以我们需要自己逻辑处理MeasureSpec，对宽高进行确定
     *
     *      * 两种模式：
     *      * 1.相当于在xml中设置为wrap_content的模式，根据参数中的值和表达式确定最后的diameter
     *      * 2.相当于我们设置为精确的diameter的情况，宽高就是我们最后的值。
     *
     * @param measureSpec 包含了提供的mode和size
     * @return 最终确定的控件长/宽像素值
     */
    private fun measureSize(measureSpec: Int): Int {
        // EXACTLY returns the spec size, AT_MOST caps the default at the spec size, and
        // UNSPECIFIED keeps the default, the diameter, which is already in pixels.
        var result = diameter
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Example: diameter 100 with AT_MOST 60 yields 60; with AT_MOST 500 it yields 100.
            result = Math.min(result, specSize)
        }
        return result
    }

    /**
     * 进度动画
     */
    inner class CirlceBarAnimation : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            super.applyTransformation(interpolatedTime, t)
            // interpolatedTime runs from 0 to 1, so the sweep grows to 360 * progressNum / 100.
            // Example: progressNum 50 gives 90° halfway and 180° at the end.
            progressSweepAngle = (360 * interpolatedTime * progressNum / 100).toInt()
            val format = DecimalFormat("00")
            // The 00 pattern rounds to a whole number and pads it to two digits: progressNum 5
            // shows 05 at the end, and 50 shows 25 halfway.
            strText = format.format(progressNum * interpolatedTime / 100 * 100)
            this@CircleBarView.postInvalidate()
        }
    }

    /**
     * 设置进度
     */
    fun setProgressNum(progress: Int) {
        this.progressNum = progress.toFloat()
        // Each call restarts the animation from zero over 3000 ms, so the arc always regrows from
        // empty rather than from its last sweep.
        anim!!.duration = 3000
        this@CircleBarView.startAnimation(anim)
    }
}
