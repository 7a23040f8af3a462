/*
 * Exercises golib and pager-library widgets and helpers inside a bare BaseActivity under
 * Robolectric. Each test builds its widget in code, often with attribute sets from attrs. It then
 * checks layout sizes, colours, scales, badges, drawn text, started intents or picker settings.
 * Before each test, host creates the activity, consumes the intent it starts, and gives it a
 * FrameLayout root. Tests add views to that root and lay them out at 1080 by 1920 with layOut.
 * Animations are driven by idling the main looper for set durations, and only their end state is
 * read.
 */
package com.galtanor.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.os.Looper
import android.text.*
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.*
import android.widget.*
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.golib.Go
import com.galtanor.golib.recycleview.QuickRecycleView
import com.galtanor.golib.ui.BaseActivity
import com.galtanor.golib.recycleview.adapter.*
import com.galtanor.golib.utils.PictureSelectorUtils
import com.galtanor.golib.widget.imgpicker.*
import com.galtanor.golib.widget.progressbar.*
import com.galtanor.golib.widget.smarttab.*
import com.galtanor.golib.widget.textview.*
import com.galtanor.golib.widget.webview.BaseWebViewClient
import com.galtanor.pageindicator.SmartPager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import q.rorbin.badgeview.QBadgeView
import java.io.File
import java.time.Duration

/** The in-house libraries' public calls that no screen uses yet, one test per purpose, in a bare golib screen. */
class LibraryCallsTest : AppTest() {

    /**
     * Recreated before every test, so no view, dialog or started intent carries over between
     * tests.
     */
    private lateinit var host: BaseActivity
    private lateinit var root: FrameLayout

    @Before
    fun host() {
        host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // Takes the started storage request off the queue, so later nextStartedActivity calls see
        // only what a test starts.
        shadowOf(host).nextStartedActivity              // BaseActivity's storage request
        // The generated id lets the image picker test add a fragment into root.
        root = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(root)
    }

    /**
     * A minimal adapter whose pages are TextViews showing their titles. isViewFromObject compares
     * with the view itself because instantiateItem returns that view.
     */
    private fun pages(vararg titles: String) = object : PagerAdapter() {
        override fun getCount() = titles.size
        override fun getPageTitle(position: Int) = titles[position]
        override fun isViewFromObject(view: View, any: Any) = view == any
        override fun instantiateItem(container: ViewGroup, position: Int) = TextView(host).also { it.text = titles[position]; container.addView(it) }
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
    }

    /**
     * Measures at exactly 1080 by 1920 and lays out at that size, so widths such as the banner's
     * 1080 can be asserted.
     */
    private fun layOut(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    /**
     * Builds an AttributeSet from attribute ids and string values, the way XML attributes reach a
     * view's constructor.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun smartPagerAsScrollTabsAndAsBanner() {
        // With functionType scrollTabs, the SmartPager holds a horizontally scrolling tab bar as
        // child 0 and its ViewPager as child 1.
        val tabs = SmartPager(host, attrs(R.attr.functionType to "scrollTabs"))
        tabs.setPagerAdapter(pages("整车", "零担", "冷链"))
        val bar = (tabs.getChildAt(0) as HorizontalScrollView).getChildAt(0) as LinearLayout
        val pager = tabs.getChildAt(1) as ViewPager
        val label = { i: Int -> bar.getChildAt(i).findViewById<TextView>(R.id.tvTabs) }
        assertEquals(listOf("整车", "零担", "冷链"), (0..2).map { label(it).text.toString() })
        // The selected label takes #3498DB and the others gray. After tapping tab 2 and idling 300
        // ms, the pager is on page 2 and that label is scaled to 1.3.
        assertEquals(Color.parseColor("#3498DB"), label(0).currentTextColor)
        bar.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(2, pager.currentItem)
        assertEquals(Color.parseColor("#3498DB"), label(2).currentTextColor)
        assertEquals(Color.GRAY, label(0).currentTextColor)
        assertEquals(1.3f, label(2).scaleX, 0.01f)

        // The banner is added to root and laid out so the width of its pages can be read.
        val banner = SmartPager(host, attrs(R.attr.functionType to "banner"))
        banner.setPagerAdapter(pages("广告1", "广告2"))
        root.addView(banner)
        layOut(root)
        val shown = banner.getChildAt(0) as ViewPager     // the pages alone, no tab bar
        assertEquals(1, banner.childCount)
        assertEquals(1080, shown.width)
        assertEquals("广告1", (shown.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun tabBarsSelectTheTappedTabAndCarryBadges() {
        val picked = ArrayList<Int>()
        // A tap on a TabLayoutBar button reports its index to tabSelectedListener. The tapped tab
        // turns blue and the rest gray.
        val radio = TabLayoutBar(host)
        radio.tabSelectedListener = object : TabLayoutBar.OnTabSelectedListener {
            override fun onTabSelected(parent: ViewGroup, index: Int) { picked += index }
        }
        radio.addTabs(listOf("首页", "消息", "我的").map { t ->
            TabLayoutBar.TabEntity().apply { title = t; iconSelRes = R.mipmap.tab_home_select; iconUnselRes = R.mipmap.tab_home_unselect }
        })
        radio.tabs[1].performClick()
        assertEquals(listOf(1), picked)
        assertEquals(Color.BLUE, radio.tabs[1].currentTextColor)
        assertEquals(Color.GRAY, radio.tabs[0].currentTextColor)
        // addTabs appends and keeps the existing buttons. The added tab reports index 3 when
        // tapped.
        radio.addTabs(listOf(TabLayoutBar.TabEntity().apply { title = "设置"; iconSelRes = R.mipmap.tab_more_select; iconUnselRes = R.mipmap.tab_more_unselect }))
        assertEquals(4, radio.childCount)                  // one more button, the earlier ones not again
        radio.tabs[3].performClick()
        assertEquals(listOf(1, 3), picked)

        val bottom = BottomTabBar(host).also { root.addView(it) }
        bottom.addTabItem(BottomBarTab(host, R.mipmap.tab_home_select, R.mipmap.tab_home_unselect, "首页"))
            .addTabItem(BottomBarTab(host, R.mipmap.tab_speech_select, R.mipmap.tab_speech_unselect, "消息"))
        // The red dot shows 5 as 5 and 120 as 99+, and it is hidden again when the value is 0.
        val dot = bottom.tabs[1].tvRedDot
        bottom.setBadgeValue(1, 5)
        assertEquals(View.VISIBLE, dot.visibility)
        assertEquals("5", dot.text.toString())
        bottom.setBadgeValue(1, 120)
        assertEquals("99+", dot.text.toString())
        bottom.setBadgeValue(1, 0)
        assertEquals(View.GONE, dot.visibility)

        val pager = ViewPager(host).apply { adapter = pages("全部", "运输中") }
        val strip = HorizontalTab(host)
        strip.setViewPager(pager)
        // A second badge value replaces the first. The QBadgeView sits in the tab's overlay, read
        // by reflection from mOverlayViewGroup, and shows 7.
        strip.setBadgeValue(1, 3)
        strip.setBadgeValue(1, 7)
        val tab = (strip.getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup
        val badge = ReflectionHelpers.getField<ViewGroup>(tab.overlay, "mOverlayViewGroup").getChildAt(0) as QBadgeView
        assertEquals("7", badge.badgeText)
    }

    @Test
    fun progressWidgetsAnimateToTheGivenProgress() {
        // Diameter and bar width arrive as dp strings, as they would from XML.
        val circle = CircleBarView(host, attrs(R.attr.diameter to "100dp", R.attr.barWidth to "8dp"))
        val line = HorizontalProgressBar(host, attrs(R.attr.tipText to "已完成"))
        root.addView(circle, 200, 200)
        root.addView(line, FrameLayout.LayoutParams(1000, 200))
        // made in code, without attributes: the circle takes the size given, the wrap_content line the width offered
        val plainCircle = CircleBarView(host).also { root.addView(it, 300, 300) }
        val plainLine = HorizontalProgressBar(host).also { root.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 200)) }
        layOut(root)
        assertEquals(300, plainCircle.width)
        assertEquals(1080, plainLine.width)
        circle.setProgressNum(75)
        line.setProgress(40)
        // Idling 3100 ms lets both progress animations run to their end before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        // Draws into a 1000 by 200 bitmap canvas so the shadow canvas records the text calls.
        // Event 0 is the percentage.
        val drawn = { v: View -> Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888)).also { v.draw(it) } }
        val circleText = shadowOf(drawn(circle))
        assertEquals("75%", circleText.getDrawnTextEvent(0).text)
        val lineText = shadowOf(drawn(line))
        assertEquals("40%", lineText.getDrawnTextEvent(0).text)
        assertEquals(400f, lineText.getDrawnTextEvent(0).x, 1f)   // at the end of 40 % of 1000 px
        // The tip text is the second text the line draws.
        assertEquals("已完成", lineText.getDrawnTextEvent(1).text)
    }

    @Test
    fun horizontalTabsFollowTheirPagerAndItsNewPages() {
        // Each tab of a HorizontalTab is a ViewGroup inside the strip's first child, and its label
        // is that tab's first child.
        val tab = { strip: HorizontalTab, i: Int -> (strip.getChildAt(0) as ViewGroup).getChildAt(i) as ViewGroup }
        val label = { strip: HorizontalTab, i: Int -> tab(strip, i).getChildAt(0) as TextView }
        val plain = HorizontalTab(host)                     // made in code: no attributes
        plain.setViewPager(ViewPager(host).apply { adapter = pages("全部", "运输中") })
        root.addView(plain, FrameLayout.LayoutParams(1080, 100))
        layOut(root)
        // Laying out and drawing the strip made without attributes must not throw. Nothing else is
        // asserted about it.
        plain.draw(Canvas(Bitmap.createBitmap(1080, 100, Bitmap.Config.ARGB_8888)))

        val pager = ViewPager(host).apply { adapter = pages("全部", "运输中") }
        // With enableAnimScaleXY, the tapped label ends scaled to 1.4 and the others at 1.0 after
        // a 300 ms idle.
        val scaled = HorizontalTab(host, attrs(R.attr.enableAnimScaleXY to "true", R.attr.tabTextColor to "#3498DB"))
        scaled.setViewPager(pager)
        tab(scaled, 1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(1.4f, label(scaled, 1).scaleX, 0.01f)
        assertEquals(1.0f, label(scaled, 0).scaleX, 0.01f)

        pager.adapter = pages("全部", "运输中", "已完成")      // the pages changed
        // notifyDataChanged rebuilds the tabs from the new adapter, giving three labels. The
        // tabTextColor attribute colours the selected one.
        scaled.notifyDataChanged()
        assertEquals(listOf("全部", "运输中", "已完成"), (0..2).map { label(scaled, it).text.toString() })
        tab(scaled, 2).performClick()
        assertEquals(Color.parseColor("#3498DB"), label(scaled, 2).currentTextColor)
        assertEquals(Color.GRAY, label(scaled, 0).currentTextColor)
    }

    @Test
    fun alertClosesOnBackAndShowsAgain() {
        // Sends a complete back press, key down then key up, straight to the dialog.
        val back = { d: Dialog -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { d.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        host.alert("提示信息", "确定要放弃吗？") {}
        idle()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        back(first)
        idle()
        assertFalse(first.isShowing)
        // dlg keeps the dismissed dialog, so showing it again brings back the same message.
        host.dlg!!.show()                                   // the same dialog again
        idle()
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again.isShowing)
        assertEquals("确定要放弃吗？", again.findViewById<TextView>(R.id.dialog_content).text.toString())
    }

    @Test
    fun requiredTextAndButtonSpan() {
        // Setting the text appends a red * as a span starting at index 3, the end of the
        // three-character label.
        val required = RequiredTextView(host)
        required.text = "车牌号"
        val shown = required.text as Spanned
        assertEquals("车牌号*", shown.toString())
        val red = shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, red.foregroundColor)
        assertEquals(3, shown.getSpanStart(red))

        val clicked = ArrayList<View>()
        // ButtonSpan hands the clicked view to its listener. It draws text in 0xFFFE9A00 without
        // an underline.
        val span = ButtonSpan(host, View.OnClickListener { clicked += it })
        val tv = TextView(host)
        tv.text = SpannableString("去设置").apply { setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        (tv.text as Spanned).getSpans(0, 3, ButtonSpan::class.java).single().onClick(tv)
        assertEquals(listOf<View>(tv), clicked)
        val paint = TextPaint().also { span.updateDrawState(it) }
        assertEquals(0xFFFE9A00.toInt(), paint.color)
        assertFalse(paint.isUnderlineText)
    }

    @Test
    fun imagePickersOpenTheGalleryAndHandBackThePhoto() {
        val picker = ImagePickerFragment()
        // commitNow makes the picker's views exist at once, so imageView and btnPicker can be used
        // right away.
        host.supportFragmentManager.beginTransaction().add(root.id, picker).commitNow()
        val heard = ArrayList<String>()
        picker.headerListener = object : PhotoPickerFragment.OnClickHeaderUploadListener {
            override fun onClick(imgv: ImageView, path: String) { heard += "picked $path" }
        }
        picker.listener = object : PhotoPickerFragment.OnClickButtonListener {
            override fun onClick(button: Button, imgv: ImageView, path: String) { heard += "button $path" }
        }
        // Resetting DoubleUtils.lastClickTime keeps PictureSelector from taking the tap as a
        // double tap.
        ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)
        picker.imageView!!.performClick()
        val gallery = shadowOf(host).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, gallery.intent.component!!.className)
        assertEquals(3, PictureSelectionConfig.getInstance().aspect_ratio_x)   // ImagePicker's 3:2 crop
        assertEquals(2, PictureSelectionConfig.getInstance().aspect_ratio_y)

        // The gallery's file is not written: ImageView can't decode images under this Robolectric (legacy graphics).
        val photo = File(host.cacheDir, "picked/id.jpg")
        // The returned path goes to headerListener at once. Tapping the button then hands the same
        // path to listener.
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path })))
        picker.btnPicker!!.performClick()
        assertEquals(listOf("picked ${photo.path}", "button ${photo.path}"), heard)

        ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)  // not a double tap
        // With 3 and false, the gallery opens for multiple selection of up to 3 images, compressed
        // into Go's image cache and not cropped.
        PictureSelectorUtils.selectPicture(host, 3, false)
        assertEquals(PictureConfig.CHOOSE_REQUEST, shadowOf(host).nextStartedActivityForResult.requestCode)
        val config = PictureSelectionConfig.getInstance()
        assertEquals(PictureConfig.MULTIPLE, config.selectionMode)
        assertEquals(3, config.maxSelectNum)
        assertTrue(config.isCompress && !config.enableCrop)
        assertEquals(Go.instance.getImgCacheDir(), config.compressSavePath)
    }

    @Test
    fun quickRecycleViewShowsAPowerfulAdapterInAGrid() {
        val list = QuickRecycleView(host)
        // GirdVertical with 3 lays the list out as a three-column grid.
        list.setLayoutManager(QuickRecycleView.LayoutType.GirdVertical, 3)
        // Items come from DataProvider's sample data plus the four sizes added next.
        val adapter = object : BasePowerfulAdapter<String>(R.layout.rv_item_pub_grid_list, DataProvider.getData(DataProvider.API.SAMPLE)) {
            override fun convert(helper: BaseViewHolder, item: String) { helper.setText(R.id.tvDlgListTitle, item) }
        }
        adapter.addData(listOf("4.2", "6.8", "9.6", "13"))
        list.adapter = adapter
        root.addView(list)
        layOut(root)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        val cell = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        assertEquals("9.6", cell(2).findViewById<TextView>(R.id.tvDlgListTitle).text.toString())
        assertEquals(cell(0).top, cell(2).top)             // three to a row
        assertTrue(cell(3).top > cell(0).top)
    }

    @Test
    fun webViewClientHandsPaymentAndPhoneLinksToOtherApps() {
        // Each URL is passed through a hand-made WebResourceRequest, as a WebView would pass it.
        val client = BaseWebViewClient(host)
        val web = WebView(host)
        fun open(url: String) = client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Both payment schemes return true and start ACTION_VIEW carrying the same URL.
        for (pay in listOf("weixin://wap/pay?prepayid=wx1", "alipays://platformapi/startApp?appId=1")) {
            assertTrue(open(pay))
            val sent = shadowOf(host).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(pay, sent.dataString)
        }
        // A tel: link returns true and starts ACTION_DIAL with the number, not a direct call.
        assertTrue(open("tel:4008001234"))
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4008001234", dial.dataString)
        // An https page returns false, so the WebView loads it itself, and no activity is started.
        assertFalse(open("https://app.cargo-portal.example:8003/html/LoginAgree.html"))
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
