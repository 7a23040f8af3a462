/*
 * Combines a ViewPager and an optional tab bar in one LinearLayout. The constructor creates both
 * views, registers itself as page listener, reads the mode and bar placement from XML, then lays
 * the views out and picks the matching Indicator. These steps run once, so setting functionType or
 * the layout properties later does not rebuild the view. setPagerAdapter must be called before the
 * pager is used: it fills the bar with one inflated tab per page and styles tab 0. After that,
 * each page selection restyles and animates every tab through the indicator.
 */
package com.galtanor.pageindicator

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galtanor.pageindicator.Indicator.FunctionType
import com.galtanor.pageindicator.Indicator.ScrollTabLayout
import com.galtanor.pageindicator.Indicator.TabHostBarLayout
import com.galtanor.golib.utils.ScreenUtils

class SmartPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), ViewPager.OnPageChangeListener {
    /**
     * Holds the tab views; child index i is the tab for page i. initView wraps it in whichever
     * scroll view the mode needs.
     */
    private val containerBar: LinearLayout
    private val viewPager: ViewPager
    private var horizontalScrollView: HorizontalScrollView? = null
    private var verticalScrollView: ScrollView? = null
    private var indicator: Indicator? = null
    /** 功能種類 */
    var functionType = FunctionType.TabHost
    /** Top&Bottom Bar Layout */
    var tabHostBarLayout = TabHostBarLayout.BOTTOM
    /** Left&Top Tab Layout */
    var scrollTabLayout = ScrollTabLayout.TOP
    /**
     * Page count of the current adapter; it bounds the loops in addTab and indicatorAnimation.
     */
    private var tabCount = 0
    private var scrollOffset = 20
    private var offset = 1
    private var horizontalBarHeight = 0f
    private var verticalBarWidth = 0f
    /**
     * Latest page and fraction reported by onPageScrolled.
     */
    private var currentPosition = 0
    private var currentPositionOffset = 0f
    private var lastScrollX = 0

    private fun initAttrs(attrs: AttributeSet?) {
        // The TypedArray is recycled at the end, after every attribute has been read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.SmartPager)
        // attr enum values: 16 TabHost, 32 Banner, 48 ScrollTab
        // A code outside the attr enum leaves the field at its default.
        when (a.getInt(R.styleable.SmartPager_functionType, 16)) {
            16 -> functionType = FunctionType.TabHost
            32 -> functionType = FunctionType.Banner
            48 -> functionType = FunctionType.ScrollTab
            else -> {
            }
        }
        // attr enum values: 16 Top, 32 Bottom
        when (a.getInt(R.styleable.SmartPager_tabHostBar, 32)) {
            16 -> tabHostBarLayout = TabHostBarLayout.TOP
            32 -> tabHostBarLayout = TabHostBarLayout.BOTTOM
            else -> {
            }
        }
        // attr enum values: 16 Top, 32 Left
        when (a.getInt(R.styleable.SmartPager_scrollTab, 16)) {
            16 -> scrollTabLayout = ScrollTabLayout.TOP
            32 -> scrollTabLayout = ScrollTabLayout.LEFT
            else -> {
            }
        }

        containerBar.setBackgroundColor(Color.WHITE)
        a.recycle()
    }

    private fun initView() {
        // TabHost || ScrollTab Top
        val horizontalBar = {
            containerBar.gravity = Gravity.CENTER_VERTICAL
            horizontalScrollView = HorizontalScrollView(context)
            horizontalScrollView!!.isFillViewport = true
            horizontalScrollView!!.isHorizontalScrollBarEnabled = false
            containerBar.orientation = HORIZONTAL
            horizontalScrollView!!.addView(containerBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            this.orientation = VERTICAL
        }

        // ScrollTab Left
        val verticalBar = {
            containerBar.gravity = Gravity.CENTER_HORIZONTAL
            verticalScrollView = ScrollView(context)
            verticalScrollView!!.isFillViewport = true
            verticalScrollView!!.isVerticalScrollBarEnabled = false
            containerBar.orientation = VERTICAL
            verticalScrollView!!.addView(containerBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            this.orientation = HORIZONTAL
        }
        // Only one bar lambda may run per instance, because each one adds containerBar to a new
        // scroll view and a view that already has a parent cannot be added again. Banner shows the
        // pager alone, without a bar.
        when (functionType) {
            FunctionType.TabHost -> {
                horizontalBar()
                if (tabHostBarLayout === TabHostBarLayout.BOTTOM) {
                    // Height 0 with weight 1 lets the pager take all the height left after the
                    // 55dp bar.
                    this.addView(viewPager, 0, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f))
                    this.addView(horizontalScrollView, 1, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 55f)))
                } else {
                    this.addView(horizontalScrollView, 0, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 55f)))
                    this.addView(viewPager, 1, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f))
                }
            }
            FunctionType.ScrollTab -> if (scrollTabLayout === ScrollTabLayout.TOP) {
                horizontalBar()
                this.addView(horizontalScrollView, 0, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 55f)))
                this.addView(viewPager, 1, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f))
            } else {
                verticalBar()
                // The left bar is a fixed 75dp wide, and the pager takes the remaining width
                // through weight 1.
                this.addView(verticalScrollView, 0, LinearLayout.LayoutParams(ScreenUtils.dp2px(context, 75f), LayoutParams.MATCH_PARENT))
                this.addView(viewPager, 1, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f))
            }
            FunctionType.Banner -> this.addView(viewPager, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Every mode assigns an indicator, so the !! uses in onPageSelected, setPagerAdapter and
        // indicatorAnimation depend on initView having run, which init ensures.
        when (functionType) {
            FunctionType.TabHost -> indicator = TabHostIndicator(context)
            FunctionType.ScrollTab -> indicator = ScrollTabIndicator(context)
            FunctionType.Banner -> indicator = BannerIndicator(context)
        }
    }

    private fun addTab() {
        val inflater = LayoutInflater.from(context)
        for (i in 0 until tabCount) {
            // Passing this with attach false only supplies layout params. ScrollTabIndicator casts
            // these tabs to FrameLayout, so item_tab's root must be a FrameLayout in that mode.
            val tabView = inflater.inflate(R.layout.item_tab, this, false) as ViewGroup
            val tvTabs = tabView.findViewById<TextView>(R.id.tvTabs)
            tvTabs.text = viewPager.adapter!!.getPageTitle(i)
            // Each listener captures its own i, so tab 3 always selects page 3; the page change
            // then fires onPageSelected, which restyles the bar.
            tabView.setOnClickListener { viewPager.currentItem = i }
            // Weight 1 splits any spare bar length evenly between the tabs.
            containerBar.addView(tabView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f))
        }
    }

    /**
     * During a swipe, position is the page on the left and positionOffset is the fraction toward
     * the next one; for example, 2 and 0.25 mean a quarter of the way from page 2 to page 3.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPosition = position
        currentPositionOffset = positionOffset
        scrollToCurrentTab()
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {
        // Throws if a page is selected before setPagerAdapter has set an adapter.
        indicator!!.setCurrentTab(position, containerBar, viewPager.adapter!!)
        indicatorAnimation(position)
    }

    private fun scrollToCurrentTab() {
        if (tabCount == 0) return
    }

    /**
     * 掛載 Adapter
     * @param adapter
     */
    fun setPagerAdapter(adapter: PagerAdapter) {
        viewPager.adapter = adapter
        // The count is read once here, so pages added to the adapter later get no tab unless
        // setPagerAdapter is called again.
        tabCount = viewPager.adapter!!.count
        // Tabs of an earlier adapter are dropped first.
        containerBar.removeAllViews()
        // This runs in every mode; in Banner mode containerBar is never added to the layout, so
        // the tabs exist but are not shown.
        addTab()
        // Styles tab 0 without any animation.
        indicator!!.setCurrentTab(0, containerBar, viewPager.adapter!!)
    }

    /**
     * indicator Animation
     * @param position pageNumber
     */
    fun indicatorAnimation(position: Int) {
        // 改變tab的狀態，將滑到的item下的所有一級子控件，修改為未選中，然後將當前滑到item下的所有一級子控件，設置為選中
        for (i in 0 until tabCount) {
            // The cast matches the ViewGroup tabs made by addTab; the loop relies on containerBar
            // holding tabCount children, which setPagerAdapter keeps true.
            val tabView = containerBar.getChildAt(i) as ViewGroup
            val tvTabs = tabView.findViewById<TextView>(R.id.tvTabs)
            indicator!!.animation(tvTabs, i == position)
        }
    }

    /**
     * This block sits last in the class, so the property initializers above, including the
     * functionType defaults, have already run when initAttrs overwrites them. If it were placed
     * above them, the defaults would replace the XML values.
     */
    init {
        // Both views must exist before initAttrs colors the bar and initView places them.
        containerBar = LinearLayout(context)
        viewPager = ViewPager(context)
        viewPager.addOnPageChangeListener(this)
        initAttrs(attrs)
        initView()
    }
}
