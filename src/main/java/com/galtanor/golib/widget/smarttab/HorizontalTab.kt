/*
 * Shows a horizontally scrolling row of tab titles bound to a ViewPager, with one inflated item
 * per adapter page. setViewPager must be called first: it registers this view as the pager's
 * page-change listener and calls notifyDataChanged, which rebuilds tabsContainer and the tabs list
 * from the adapter. While the pager scrolls, onPageScrolled stores the page index and fraction,
 * initIndicatorRect turns them into a rectangle that slides between neighbouring titles, onDraw
 * paints it, and indicatorScrollRect keeps it in view. onPageSelected recolors titles and,
 * depending on XML flags, runs a scale-and-fade animation or swaps top icons, while badgeMap holds
 * one badge per tab index.
 */
package com.galtanor.golib.widget.smarttab

import android.animation.ObjectAnimator
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.galtanor.golib.R
import com.galtanor.golib.utils.ScreenUtils

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class HorizontalTab : HorizontalScrollView, ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null

    /**
     * Page index and fraction toward the next page, from 0 up to but not including 1.
     * onPageScrolled writes them and initIndicatorRect reads them.
     */
    private var currentPosition = 0
    private var currentPositionOffset = 0f
    /**
     * Last scroll position applied by indicatorScrollRect, so scrollTo runs only when the target
     * actually changes.
     */
    private var lastScrollX = 0
    /**
     * Starts as a dp value and is converted to pixels in the constructor. It is the margin kept
     * between the indicator and the visible edges.
     */
    private var scrollOffset = 20 // 偏移量
    /**
     * Also in dp until the constructor converts it. It shifts down the baseline of the titles
     * redrawn in onDraw.
     */
    private var offset = 1
    private var enableIndicatorRect = true
    private var enableAnimScaleXY = false
    private var indicatorColor = Color.BLUE
    private var tabTextColor = Color.GRAY
    private lateinit var tabsContainer: LinearLayout
    private var tabsCount = 0
    /**
     * Keyed by tab index. setBadgeValue fills it lazily, and notifyDataChanged empties it.
     */
    private val badgeMap = mutableMapOf<Int, Badge>()
    /**
     * Title views in tab order, parallel to tabsContainer's children, so onPageSelected can index
     * them by page position.
     */
    private var tabs = arrayListOf<TextView>()

    // 默认图片未选中时的资源id
    private val defaultIconUnselectIds: IntArray = intArrayOf(
        R.mipmap.tab_home_unselect,
        R.mipmap.tab_speech_unselect,
        R.mipmap.tab_contact_unselect,
        R.mipmap.tab_more_unselect
    )

    // 默认图片选中时的资源id
    private val defaultIconSelectIds: IntArray = intArrayOf(
        R.mipmap.tab_home_select,
        R.mipmap.tab_speech_select,
        R.mipmap.tab_contact_select,
        R.mipmap.tab_more_select
    )

    private lateinit var layoutInflater: LayoutInflater
    private lateinit var indicatorRect: Rect
    private var indicatorBgk: Drawable? = null
    private lateinit var textPaint: Paint
    private var itemLayoutRes = 0
    private var typedArray: TypedArray? = null
    /**
     * Read from XML. Any value other than 16 or 32 gives the filled rectangle in
     * initIndicatorRect.
     */
    private var lineIndicatorStyle = 0
    private var isTabHost = false

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        isFillViewport = true

        // Attributes are read before indicatorBgk is built below, so an XML indicatorColor reaches
        // the drawable. With no attributes, the field defaults stay.
        initAttrs(attrs)

        // 布局实例化
        layoutInflater = LayoutInflater.from(context)
        tabsContainer = LinearLayout(context)
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        addView(tabsContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Converts the dp defaults to pixels once. Repeating this would scale them twice.
        scrollOffset = ScreenUtils.dp2px(context, scrollOffset.toFloat())
        offset = ScreenUtils.dp2px(context, offset.toFloat())

        indicatorRect = Rect()

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.WHITE

        itemLayoutRes = R.layout.item_tab_layout
        indicatorBgk = ColorDrawable(indicatorColor)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.HorizontalTab)
        enableAnimScaleXY = typedArray!!.getBoolean(R.styleable.HorizontalTab_enableAnimScaleXY, false)
        enableIndicatorRect = typedArray!!.getBoolean(R.styleable.HorizontalTab_enableIndicatorRect, true)
        isTabHost = typedArray!!.getBoolean(R.styleable.HorizontalTab_isTabHost, false)
        indicatorColor = typedArray!!.getColor(R.styleable.HorizontalTab_indicatorColor, Color.BLUE)
        tabTextColor = typedArray!!.getColor(R.styleable.HorizontalTab_tabTextColor, Color.GRAY)
        lineIndicatorStyle = typedArray!!.getInt(R.styleable.HorizontalTab_lineIndicatorStyle, 0)
        typedArray!!.recycle()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // Only stores state here; indicatorScrollRect derives the rectangle and calls invalidate,
        // which leads to onDraw.
        currentPosition = position
        currentPositionOffset = positionOffset

        if (enableIndicatorRect) indicatorScrollRect()
    }

    override fun onPageSelected(position: Int) {
        if (enableAnimScaleXY) indicatorScaleXY(position)
        if (isTabHost) setTabHostIcon(position)
        // Every title is reset to gray, then only the selected one gets tabTextColor. position
        // must be below tabs.size.
        val counter = tabs.size - 1
        for (i in 0 .. counter) {
            tabs[i].setTextColor(Color.GRAY)
        }
        tabs[position].setTextColor(tabTextColor)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (tabsCount == 0) return

        // In scale mode the animation marks the selected tab, so neither the indicator nor the
        // redrawn titles are painted.
        if (enableAnimScaleXY) return

        initIndicatorRect()
        indicatorBgk?.bounds = indicatorRect
        indicatorBgk?.draw(canvas!!)

        // Each title is drawn again in white with textPaint over the indicator. The x value comes
        // from the tab, title and padding offsets inside their parents.
        for (i in 0 until tabsCount) {
            val tabView = tabsContainer.getChildAt(i) as ViewGroup
            val title = tabView.findViewById<TextView>(R.id.tvTabs)

            initIndicatorRect()

            canvas?.drawText(
                title.text.toString(),
                (tabView.left + title.left + title.paddingLeft).toFloat(),
                (paddingTop + tabView.top + title.top + title.paddingTop + title.measuredHeight / 2 + offset).toFloat(),
                textPaint
            )
        }
    }

    /**
     * Inflates one item whose first child is the title TextView, styles it, records it in tabs and
     * appends it to tabsContainer. position is captured by the click handler.
     */
    private fun addTab(position: Int, title: String) {
        val tabView = layoutInflater.inflate(
            itemLayoutRes,
            this,
            false
        )

        val tab = (tabView as ViewGroup).getChildAt(0) as TextView
        tab.text = title
        tab.gravity = Gravity.CENTER
        tab.isSingleLine = true
        tab.setTextColor(tabTextColor)
        tab.textSize = ScreenUtils.sp2px(context, 6f)
        // textPaint takes the tab's text size in pixels, so the titles onDraw redraws match the
        // TextViews.
        textPaint.textSize = tab.textSize
        tabs.add(tab)

        // Setting currentItem makes the pager call back onPageSelected through the listener
        // registered in setViewPager.
        tabView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewPager!!.currentItem = position
            }
        })

        if (isTabHost) {
            tabsContainer.addView(tabView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        } else {
            tabsContainer.addView(tabView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    // 适配器数据改变后刷新布局
    fun notifyDataChanged() {
        // Rebuilds every tab from the pager's adapter; the old tabs' badges go with them.
        require(viewPager != null) { "请先执行setViewPager()方法" }
        tabsContainer.removeAllViews()
        tabs.clear()
        badgeMap.clear()
        // The tab count always follows the adapter's count at the moment of this call. Later
        // adapter changes need another call here.
        tabsCount = viewPager!!.adapter!!.count
        for (i in 0 until tabsCount) {
            // An adapter without page titles gives null, shown as an empty title.
            val title: CharSequence = viewPager!!.adapter!!.getPageTitle(i) ?: ""
            addTab(i, title.toString())
        }
    }

    /**
     * The adapter must be set before this call, or an IllegalStateException is thrown. Listener
     * registration, tab rebuild and initial selection then run in that order.
     */
    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        if (viewPager!!.adapter == null) {
            throw IllegalStateException("必须指定ViewPager的Adapter!")
        }
        viewPager!!.addOnPageChangeListener(this)
        notifyDataChanged()
        if (enableAnimScaleXY) indicatorScaleXY(0)
        if (isTabHost) setTabHostIcon(0)
        // Applies the selected and unselected colors to tab 0 before any page event arrives.
        onPageSelected(0)
    }

    /**
     * Interpolates between the current and next title as the pager scrolls. Example: a tab at left
     * 100 with a title 80 wide, the next at 200 with a title 60 wide, offset 0.5, gives left = 100
     * + 0.5·(200 − 100) = 150 and right = 150 + 0.5·80 + 0.5·60 = 220.
     */
    private fun initIndicatorRect() {
        val tabView = tabsContainer.getChildAt(currentPosition) as ViewGroup
        val title = tabView.findViewById<TextView>(R.id.tvTabs)
        var left = tabView.left + title.left.toFloat()
        var right = left + title.width
        // On the last tab, or at offset 0, the rectangle simply covers the current title.
        if (currentPositionOffset > 0 && currentPosition < tabsCount - 1) {
            val nextTabView = tabsContainer.getChildAt(currentPosition + 1) as ViewGroup
            val nextTabTitle = nextTabView.findViewById<TextView>(R.id.tvTabs)
            val nextTabLeft = nextTabView.left + nextTabTitle.left
            left += currentPositionOffset * (nextTabLeft - left)
            right = left + (1 - currentPositionOffset) * title.width + nextTabTitle.width * currentPositionOffset
        }

        // The fixed insets trim 10 px on the left and 6 px on the right inside the title bounds.
        val indicatorLeft = paddingLeft + left.toInt() + 10
        val indicatorTop = paddingTop + (tabView.top + title.top)
        val indicatorRight = (paddingLeft + right).toInt() - 6
        val indicatorBottom = indicatorTop + title.height

        // 0: 填充, 16: 顶部线条, 32: 底部线条 (线条高度 8)
        when (lineIndicatorStyle) {
            16 -> {
                indicatorRect.set(indicatorLeft, indicatorTop, indicatorRight,
                        indicatorTop + 8)
            }
            32 -> {
                indicatorRect.set(indicatorLeft, indicatorBottom - 8,
                        indicatorRight, indicatorBottom)
            }
            else -> {
                indicatorRect.set(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom)
            }
        }
    }

    /**
     * Scrolls just enough to keep the indicator scrollOffset pixels from either edge. Example:
     * scrollX 0, width 300, scrollOffset 60, indicator right 320 exceeds 240, so newScrollX = 320
     * − 300 + 60 = 80.
     */
    private fun indicatorScrollRect() {
        if (tabsCount == 0) return

        initIndicatorRect()
        var newScrollX = lastScrollX

        if (indicatorRect.left < scrollX + scrollOffset) {
            newScrollX = indicatorRect.left - scrollOffset
        } else if (indicatorRect.right > (scrollX + width - scrollOffset)) {
            newScrollX = indicatorRect.right - width + scrollOffset
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX
            scrollTo(newScrollX, 0)
        }
        invalidate()
    }

    /**
     * Animates scale on both axes and alpha together over 200 ms, starting from the view's current
     * values.
     */
    private fun animationScale(view: View, scale: Float, alpha: Float) {
        val animScaleX = ObjectAnimator.ofFloat(view, "scaleX", scale)
        val animScaleY = ObjectAnimator.ofFloat(view, "scaleY", scale)
        val animAlpha = ObjectAnimator.ofFloat(view, "alpha", alpha)
        AnimatorSet().apply {
            play(animScaleX).with(animScaleY).with(animAlpha)
            setDuration(200)
            start()
        }
    }

    /**
     * Enlarges and fully shows the chosen title, and shrinks the others to half alpha. It also
     * centers the chosen tab: left 400, width 100 and view width 300 scroll to 400 − (300 − 100)/2
     * = 300.
     */
    private fun indicatorScaleXY(tabIndex: Int) {
        if (tabIndex > tabsCount - 1) return
        for (i in 0 until tabsCount) {
            val tabView = tabsContainer.getChildAt(i) as ViewGroup
            val title = tabView.getChildAt(0) as TextView
            // 是否是指定角标 设置文字放大及透明度
            if (i == tabIndex) {
                animationScale(title, 1.4f, 1f)
                smoothScrollTo(tabView.left - (width - tabView.width) / 2, 0)
            } else {
                animationScale(title, 1.0f, 0.5f)
            }
        }
    }

    // 设置角标内容 targetIndex对应tabIndex
    fun setBadgeValue(targetIndex: Int, value: Int) {
        // Indexes at or past the tab count are ignored. The first call for an index binds a new
        // badge to that tab, and later calls only update its number.
        if (targetIndex >= tabsCount) return

        if (badgeMap[targetIndex] != null) {
            badgeMap[targetIndex]!!.setBadgeNumber(value)
            return
        }

        val target = tabsContainer.getChildAt(targetIndex)
        val numView = QBadgeView(context).let {
            it.bindTarget(target)
                .setBadgeGravity(Gravity.END or Gravity.TOP)
                .stroke(Color.WHITE, 0.5f, true)
                .setBadgeNumber(value)
                .setOnDragStateChangedListener(object : Badge.OnDragStateChangedListener {
                        override fun onDragStateChanged(
                            dragState: Int,
                            badge: Badge?,
                            targetView: View?
                        ) {}
                    }
                )
        }
        badgeMap[targetIndex] = numView
    }

    /**
     * Both arrays must hold at least tabsCount resource ids, indexed by tab. Icons are set at
     * their intrinsic minimum size above the title.
     */
    fun setTabHostIcon(selArray: IntArray, unselArray: IntArray, currentPosition: Int) {
        for (i in 0 until tabsCount) {
            val tabView = tabsContainer.getChildAt(i) as ViewGroup
            val title = tabView.findViewById<TextView>(R.id.tvTabs)
            val checkedId = if (currentPosition == i) selArray[i] else unselArray[i]

            val icon = resources.getDrawable(checkedId, context.theme)
            icon.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)

            title.setCompoundDrawables(null, icon, null, null)
            title.setTextColor(if (i == currentPosition) Color.parseColor("#3498DB") else Color.GRAY)
        }
    }

    /**
     * The default arrays hold four entries each, so this overload needs four or fewer tabs.
     */
    fun setTabHostIcon(currentPosition: Int) {
        setTabHostIcon(defaultIconSelectIds, defaultIconUnselectIds, currentPosition)
    }

}
