/*
 * Checks the driver's personal screens reached from MainActivity: income with its date filter,
 * private messages, payments, rating, settings with logout and account cancellation, and
 * configuring WebViewFragment. Most tests use openFromSelfInfo, which taps the title bar's left
 * icon to reach SelfInfoFragment, taps an entry and waits for the fragment it opens. The local
 * rows and row helpers read a PagerListFragment's adapter data and lay its RecyclerView out 20000
 * pixels tall so that the rows get bound. Dates are computed from today with daysAgo and day, so
 * the expected values follow the current date.
 */
package com.galtanor.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.app.http.JavaScriptInterfaces
import com.galtanor.app.ui.LoginActivity
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.fragment.MainFragment
import com.galtanor.app.ui.fragment.MyMoneyFragment
import com.galtanor.app.ui.fragment.MyPayFragment
import com.galtanor.app.ui.fragment.MyRatingBarFragment
import com.galtanor.app.ui.fragment.PagerListFragment
import com.galtanor.app.ui.fragment.PrivateMsgFragment
import com.galtanor.app.ui.fragment.SelfInfoFragment
import com.galtanor.app.ui.fragment.SettingsFragment
import com.galtanor.app.ui.fragment.WebViewFragment
import com.galtanor.backend.Backend
import com.galtanor.golib.widget.smarttab.BottomTabBar
import com.chad.library.adapter.base.BaseQuickAdapter
import androidx.fragment.app.FragmentActivity
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

/** J27 income, J40 private messages, J41 payments, J42 rating, J43 settings, J44 the in-app web view. */
class PersonalJobsTest : AppTest() {
    private val seed = "13800138000"
    /**
     * daysAgo(0) is now; each n moves the calendar n days back.
     */
    private fun daysAgo(n: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -n) }
    /**
     * Formats the day with the default locale; for example, day(15) is the date fifteen days
     * before today.
     */
    private fun day(n: Int): String = SimpleDateFormat("yyyy-MM-dd").format(daysAgo(n).time)

    /** MainActivity → title bar's left icon → 个人信息, then the entry [id] there. */
    private inline fun <reified F : SupportFragment> openFromSelfInfo(id: Int, phone: String = seed): Pair<MainActivity, F> {
        val main = openMain(phone)
        click(main, R.id.imgvLeftIco)
        main.waitForTop<SelfInfoFragment>().click(id)
        return main to main.waitForTop<F>()
    }

    private fun <I> PagerListFragment<I>.rows(): List<I> {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvList)
        @Suppress("UNCHECKED_CAST")
        return (rv.adapter as BaseQuickAdapter<I, *>?)?.data ?: emptyList()
    }

    /** Lays the list out tall enough to bind every row (and the load-more footer), returning row [i]'s view. */
    private fun PagerListFragment<*>.row(i: Int): View {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvList)
        // An exact height, not AT_MOST, makes the list fill all 20000 pixels whatever its content.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        // The !! fails the test if position i has no bound holder.
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The WebView id comes from golib's R, not the app's.
     */
    private fun webView(f: WebViewFragment): WebView = f.requireView().findViewById(com.galtanor.golib.R.id.webView)

    @Test
    fun incomeShowsTotalsAndReloadsOnAPickedDate() {
        val main = openMain(seed)
        // Bottom tab 3 is the income tab; it also sets the title bar text and the status bar color
        // checked below.
        main.view<BottomTabBar>(R.id.tabsBar).getChildAt(3).performClick()
        idle()
        val home = main.waitForTop<MainFragment>()
        val money = home.childFragmentManager.findFragmentByTag("tab3") as MyMoneyFragment
        val v = money.requireView()
        // The seeded income is 2 orders totalling 8250.0, and the end date defaults to today.
        waitFor("income summary") { text(v, R.id.tvTotalOrders) == "累计收单:(2次)" }
        assertEquals("8250.0", text(v, R.id.tvMoneyValue))
        assertEquals(day(0), text(v, R.id.tvEndDate))
        assertEquals("我的收益", text(home.requireView().findViewById(R.id.rlTitleBar), R.id.tvTitle))
        assertEquals(0xFF339DF2.toInt(), main.window.statusBarColor)
        waitFor("income rows") { money.rows().size == 2 }
        assertEquals("+7200.0", text(money.row(0), R.id.tvMoney))

        money.click(R.id.tvStartDate)
        val picker = ShadowDialog.getLatestDialog()
        val wheels = ArrayList<NumberPicker>()
        // collect walks the dialog's view tree depth first, so wheels holds the pickers in layout
        // order: year, month, day.
        fun collect(g: View) { if (g is NumberPicker) wheels += g else if (g is ViewGroup) for (i in 0 until g.childCount) collect(g.getChildAt(i)) }
        collect(picker.window!!.decorView)
        val from = daysAgo(15)
        // The wheels are set as offsets: the year minus 1900, the zero-based month as Calendar
        // gives it, and the day minus one, so the 15th becomes 14.
        wheels[0].value = from.get(Calendar.YEAR) - 1900
        wheels[1].value = from.get(Calendar.MONTH)
        wheels[2].value = from.get(Calendar.DAY_OF_MONTH) - 1
        // The confirm button is found by its text.
        val confirm = ArrayList<View>().also { picker.window!!.decorView.findViewsWithText(it, "确定", View.FIND_VIEWS_WITH_TEXT) }
        confirm[0].performClick()
        idle()
        assertEquals(day(15), text(v, R.id.tvStartDate))
        // From fifteen days back, only the 7200.0 order remains.
        waitFor("income since the picked date") { text(v, R.id.tvTotalOrders) == "累计收单:(1次)" && money.rows().size == 1 }
        assertEquals("7200.0", text(v, R.id.tvMoneyValue))
    }

    @Test
    fun privateMessagesPageAndOpenInTheWebView() {
        val (main, msgs) = openFromSelfInfo<PrivateMsgFragment>(R.id.tvPrivateLetter)
        waitFor("first page") { msgs.rows().size == 5 }
        // Laying the list out through row 4 binds the load-more footer, which asks for the next
        // page; there are 9 rows in all.
        msgs.row(4)
        // the second page; the welcome note, 400 days old, is outside the default six months
        waitFor("second page") { msgs.rows().size == 9 }
        val first = msgs.rows()[0]
        // Tapping the first message opens a WebViewFragment that loads that item's msgUrl.
        msgs.row(0).performClick()
        val web = main.waitForTop<WebViewFragment>()
        assertEquals("异常详情", text(web.requireView(), com.galtanor.golib.R.id.tvTitle))
        assertEquals(first.msgUrl, shadowOf(webView(web)).lastLoadedUrl)
    }

    @Test
    fun paymentsShowTheRefundLineOnRefunds() {
        val main = openMain(seed)
        click(main, R.id.imgvLeftIco)
        val self = main.waitForTop<SelfInfoFragment>()
        lateinit var pay: MyPayFragment
        slowNetwork {                                       // pulled to refresh before the first page has come
            self.click(R.id.tvMyPay)
            // waitForTop takes MyPayFragment from the type of the lateinit var.
            pay = main.waitForTop()
            (pay as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        waitFor("payments") { pay.rows().size == 2 }
        // one paid fee, one refunded with its cancelled order
        assertEquals(setOf(1, -2), pay.rows().map { it.status }.toSet())
        pay.rows().forEachIndexed { i, item ->
            val row = pay.row(i)
            // The refund line is visible exactly on status -2 rows, and it shows their
            // refundPrice.
            assertEquals(item.status == -2, row.findViewById<View>(R.id.tvReturnValue).visibility == View.VISIBLE)
            if (item.status == -2) assertEquals("退款金额:￥${item.refundPrice}", text(row, R.id.tvReturnValue))
        }
    }

    @Test
    fun ratingOpensAndGoesBack() {
        val (main, rating) = openFromSelfInfo<MyRatingBarFragment>(R.id.tvMyRatingBar)
        // Tapping the title goes back to SelfInfoFragment.
        rating.click(com.galtanor.golib.R.id.tvTitle)
        main.waitForTop<SelfInfoFragment>()
    }

    @Test
    fun settingsShowVersionAndLogOut() {
        val (main, settings) = openFromSelfInfo<SettingsFragment>(R.id.tvSetting)
        assertEquals("1.0", text(settings.requireView(), R.id.tvCurrentVersion))
        settings.click(R.id.tvLogout)
        // Confirming the dialog must finish MainActivity, start LoginActivity and clear the stored
        // login rows.
        ShadowDialog.getLatestDialog().findViewById<View>(com.galtanor.golib.R.id.btnOK).performClick()
        idle()
        assertTrue(main.isFinishing)
        assertStarted(main, LoginActivity::class.java)
        assertEquals(0, App.daoSession.authroizeDao.loadAll().size)
    }

    @Test
    fun cancellingTheAccountExitsToLogin() {
        // A separate phone is used because this account is cancelled and its token removed.
        val (main, settings) = openFromSelfInfo<SettingsFragment>(R.id.tvSetting, "13900000009")
        settings.click(R.id.tvLogOff)
        val web = main.waitForTop<WebViewFragment>()
        assertEquals("注销账号", text(web.requireView(), com.galtanor.golib.R.id.tvTitle))
        val url = shadowOf(webView(web)).lastLoadedUrl
        // The loaded page must lie under the backend's logoff path.
        assertTrue(url, url.startsWith(Backend.baseUrl + "pages/logoff/"))
        // the page's button: POST …/confirm, then app.exitLogin()
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("$url/confirm").post(okhttp3.RequestBody.create(null, ByteArray(0))).build()).execute().close()
        (shadowOf(webView(web)).getJavascriptInterface("app") as JavaScriptInterfaces).exitLogin()
        idle()
        assertTrue(main.isFinishing)
        assertStarted(main, LoginActivity::class.java)
        assertNull(Backend.tokenFor("13900000009"))
    }

    @Test
    fun webViewShowsItsConfigOrAsksForOne() {
        val main = openMain()
        val home = main.waitForTop<MainFragment>()
        var tapped: TextView? = null
        val url = Backend.baseUrl + "pages/message/1"
        // configure runs before start: it sets the title, URL, right button text and listener.
        home.start(WebViewFragment.newInstance().apply {
            configure(WebViewConfig().apply {
                title = "详情"; this.url = url; righBtnText = "我要申报"
                listener = object : WebViewFragment.OnClickRightButtonListener { override fun onClick(tv: TextView) { tapped = tv } }
            })
        })
        val web = main.waitForTop<WebViewFragment>()
        val v = web.requireView()
        assertEquals("详情", text(v, com.galtanor.golib.R.id.tvTitle))
        assertEquals("我要申报", text(v, R.id.tvRightBtn))
        web.click(R.id.tvRightBtn)
        // The listener must receive the very TextView that was tapped.
        assertEquals(v.findViewById<TextView>(R.id.tvRightBtn), tapped)
        assertEquals(url, shadowOf(webView(web)).lastLoadedUrl)
        assertTrue(shadowOf(webView(web)).getJavascriptInterface("app") is JavaScriptInterfaces)

        // A WebViewFragment started without configure must show a toast and load nothing.
        web.start(WebViewFragment.newInstance())
        // Waits until the new fragment, not the first one, is on top.
        waitFor("unconfigured web view") { main.top() is WebViewFragment && main.top() !== web }
        assertEquals("请先调用config()方法对WebView进行初始化", lastToast())
        assertNull(shadowOf(webView(main.top() as WebViewFragment)).lastLoadedUrl)
    }
}
