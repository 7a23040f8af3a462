/*
 * Runs the driver's order jobs end to end on MainActivity: order detail, accepting a source order,
 * paying the information fee through WeChat, confirming pickup, cancelling, and the My Orders
 * lists. The helpers chain MainTabsBase's tab and page. myOrders opens a pager page of tab 2 and
 * waits for its rows. openDetail taps a row by order code. accept taps a row's accept button on
 * tab 1 to reach SurePayFragment, and chooseCar picks the first car from the dialog. Backend state
 * carries across the steps of a test. Calls to api as the seed account change orders behind the
 * screen, which makes the server refuse the later taps.
 */
package com.galtanor.app

import com.galtanor.app.ui.fragment.*
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.galtanor.app.entity.OrderDetailItem
import com.galtanor.app.entity.OrderInfo
import com.galtanor.app.entity.SrcInfoItem
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.wxapi.WXPayEntryActivity
import com.galtanor.backend.Backend
import com.tencent.mm.opensdk.modelpay.PayResp
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J19–J23, J26: order detail, accepting, paying the information fee, pickup, cancelling, my orders. */
class OrderJobsTest : MainTabsBase() {

    /**
     * Phone of the seeded account whose orders fill the My Orders lists.
     */
    private val seed = "13800138000"

    /** 我的订单, page [index] (运输中, 已取消, 已完成) once [count] rows are in. */
    private fun MainActivity.myOrders(index: Int, count: Int): OrderItemFragment {
        val list = page<OrderItemFragment>(tab<MyOrderFragment>(2), R.id.vpMyOrder, index)
        // waitForRows also settles pending requests, so the returned list can be tapped at once.
        waitForRows(list, count)
        return list
    }

    private fun MainActivity.openDetail(list: Fragment, code: String): OrderDetailFragment {
        // Order lists hold OrderInfo and source lists hold SrcInfoItem, so the row is matched by
        // code in either type; if no row matches, indexOfFirst gives -1 and row fails on the
        // missing holder.
        row(list, rows(list).indexOfFirst { (it as? OrderInfo)?.code == code || (it as? SrcInfoItem)?.code == code }).performClick()
        idle()
        val detail = waitForTop<OrderDetailFragment>()
        // The detail can open before its data arrives; its first rvDetail row carries the order
        // code, so this wait confirms that the right order loaded.
        waitFor("detail of $code") { (rows(detail, R.id.rvDetail).firstOrNull() as OrderDetailItem?)?.content == code }
        return detail
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private fun OrderDetailFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** 货源信息 › 抢单, then 接单 on [code]'s row: the SurePayFragment it opens. */
    private fun MainActivity.accept(code: String): SurePayFragment {
        val grab = page<SrcInfoItemFragment>(tab<SrcInfoFragment>(1), R.id.vpSrcInfo, 1)
        // Waiting for all 7 grab rows makes sure the code lookup below sees the whole list.
        waitForRows(grab, 7)
        row(grab, rows(grab).indexOfFirst { (it as SrcInfoItem).code == code }).findViewById<View>(R.id.tvAcceptOrder).performClick()
        idle()
        // waitForTop infers SurePayFragment from the return type.
        return waitForTop()
    }

    /** 选择车辆, then the first car of the list. */
    private fun MainActivity.chooseCar(pay: SurePayFragment) {
        // btnSure opens the car dialog; row 0 of its list is the first car.
        pay.click(R.id.btnSure)
        row(koDialog(), 0).performClick()
        idle()
    }

    private fun wxResult(errCode: Int): WXPayEntryActivity {
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // Passes a pay result straight to onResp; in the WeChat SDK, errCode 0 means success and
        // -2 means the user cancelled.
        wx.onResp(PayResp().apply { this.errCode = errCode })
        idle()
        return wx
    }

    @Test
    fun orderDetailShowsRowsButtonsAndProgressAndItsRowsDialOrOpenTheWebPage() {
        val main = openMain(seed)
        val list = main.myOrders(0, 2)
        var detail = main.openDetail(list, "SO2024092001")
        // This order is at the sign-for-receipt step, so the exception button is shown and
        // cancelling is hidden.
        assertEquals("确认签收", detail.text(R.id.tvGroupShare))
        assertTrue(detail.shown(R.id.tvExceptionCommit) && !detail.shown(R.id.tvCancelOrder))
        // Advances the main looper five seconds so that anything the detail posted with a delay
        // has run before the seek bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(75, detail.requireView().findViewById<IndicatorSeekBar>(R.id.seekbar).progress)

        val items = rows(detail, R.id.rvDetail).map { it as OrderDetailItem }
        // Tapping the phone row's text must start a dial intent for tel: plus that row's content.
        val phone = items.indexOfFirst { it.isPhoneCall }
        row(detail, phone, R.id.rvDetail).findViewById<View>(R.id.tvConent).performClick()
        val dial = nextStarted(main)!!
        assertEquals(Intent.ACTION_DIAL to "tel:${items[phone].content}", dial.action to dial.dataString)
        // The first row with a redirect URL opens a WebViewFragment; the two back presses leave
        // the web page and then the detail.
        row(detail, items.indexOfFirst { it.redirectUrl.isNotEmpty() }, R.id.rvDetail).findViewById<View>(R.id.tvConent).performClick()
        idle()
        main.waitForTop<WebViewFragment>()
        main.onBackPressed()
        main.onBackPressed()
        idle()

        detail = main.openDetail(list, "SO2024092002")
        // This order is one step earlier: the main button confirms pickup and cancelling is
        // offered.
        assertEquals("确认提货", detail.text(R.id.tvGroupShare))
        assertTrue(detail.shown(R.id.tvCancelOrder))
        main.onBackPressed()
        idle()
    }

    @Test
    fun acceptingAnOrderNeedsACarAndTakesTheOrder() {
        val main = openMainWithCar()
        var pay = main.accept("SO2024100103")
        assertEquals(listOf("订单号:SO2024100103", "线下支付", "￥30.0"), listOf(R.id.tvOrderCode, R.id.tvPayWay, R.id.tvInfoFee).map { pay.text(it) })
        // Paying without a chosen car is refused before any request.
        pay.click(R.id.tvGoPay)
        assertEquals("请选择车辆!", lastToast())
        pay.click(R.id.tvCancel)
        main.waitForTop<MainFragment>()

        pay = main.accept("SO2024100103")
        main.chooseCar(pay)
        // After a car is chosen its plate is shown and the main button changes its text.
        assertEquals("粤A11111" to "确认接单", pay.text(R.id.tvSelectCar) to pay.text(R.id.tvGoPay))
        pay.click(R.id.tvGoPay)
        waitForToast("接单成功")
        main.waitForTop<MainFragment>()
        val grab = page<SrcInfoItemFragment>(main.tab<SrcInfoFragment>(1), R.id.vpSrcInfo, 1)
        // The taken order stays in the grab list with isBtnReceive false; waitFor polls until the
        // reloaded list shows this.
        waitFor("taken order without 接单") { rows(grab).any { (it as SrcInfoItem).code == "SO2024100103" && !it.isBtnReceive } }
    }

    @Test
    fun acceptingShowsTheServersRefusals() {
        val main = openMain()
        // This driver has no completed profile, so the server refuses at the car step.
        main.accept("SO2024100103").click(R.id.btnSure)
        waitForToast("请先完善身份证、驾驶证和银行卡信息")
        main.onBackPressed()
        idle()

        // Completing the profile and adding a car for the same logged-in driver lets the next
        // attempt reach the car choice.
        Backend.completeProfile(Backend.tokenFor("13800000001")!!)
        Backend.addCar(Backend.tokenFor("13800000001")!!, "粤A11111")
        val pay = main.accept("SO2024100103")
        main.chooseCar(pay)
        // The seed account takes the order first with car 104, so the server refuses this driver's
        // acceptance and the pay sheet stays on top.
        api(seed, "JHOrder/Receive", """{"carId":104,"code":"SO2024100103"}""")
        pay.click(R.id.tvGoPay)
        waitForToast("订单不存在或无权查看")
        assertTrue(main.top() === pay)
    }

    @Test
    fun weChatPayOfTheInformationFeeAsksForWeChatAndClosesOnItsSuccess() {
        val main = openMainWithCar()
        var pay = main.accept("SO2024100102")
        main.chooseCar(pay)
        assertEquals("接单支付", pay.text(R.id.tvGoPay))
        pay.click(R.id.tvGoPay)
        // No WeChat app is installed under Robolectric, so paying stops at this toast and the
        // sheet stays open.
        waitForToast("请先安装微信应用")
        assertTrue(main.top() === pay)
        // A cancel result closes the entry activity with a toast and leaves the sheet on top.
        assertTrue(wxResult(-2).isFinishing)
        assertEquals("用户取消了支付操作", lastToast())
        assertTrue(main.top() === pay)
        pay.click(R.id.tvCancel)

        // The accepted but unpaid order now appears in the in-transit list; its confirm-payment
        // button reopens the sheet with this order's fee.
        val detail = main.openDetail(main.myOrders(0, 1), "SO2024100102")
        assertEquals("确认支付", detail.text(R.id.tvGroupShare))
        detail.click(R.id.tvGroupShare)
        pay = main.waitForTop()
        assertEquals("￥50.0", pay.text(R.id.tvInfoFee))
        main.chooseCar(pay)
        assertEquals("去支付", pay.text(R.id.tvGoPay))
        // Clears recorded toasts so that the wait below cannot match the same message from
        // earlier.
        ShadowToast.reset()
        pay.click(R.id.tvGoPay)
        waitForToast("请先安装微信应用")

        // The backend marks the payment done before success is reported, so the confirmation that
        // follows finds a paid order and the detail moves on to pickup.
        Backend.confirmPayment("SO2024100102")
        wxResult(0)
        assertEquals("支付成功，正在确认订单!", lastToast())
        assertTrue(main.waitForTop<OrderDetailFragment>() === detail)
        waitFor("pickup offered") { detail.text(R.id.tvGroupShare) == "确认提货" }
    }

    @Test
    fun confirmingPickupMovesTheOrderOnOrShowsTheServersRefusal() {
        val main = openMain(seed)
        val list = main.myOrders(0, 2)
        var detail = main.openDetail(list, "SO2024092002")
        detail.click(R.id.tvGroupShare)
        // Pickup goes through a KoDialog alert before anything is sent.
        main.confirmAlert()
        waitForToast("提货成功")
        main.waitForTop<MainFragment>()
        // Reopening the order shows it one step on.
        detail = main.openDetail(list, "SO2024092002")
        assertEquals("确认签收", detail.text(R.id.tvGroupShare))
        main.onBackPressed()
        idle()

        // The seed account accepts a further order through the API; onRefresh reloads the list so
        // it shows as a third row.
        api(seed, "JHOrder/Receive", """{"carId":104,"code":"SO2024100201"}""")
        (list as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitForRows(list, 3)
        detail = main.openDetail(list, "SO2024100201")
        // Cancelling that order through the API before the tap makes the server refuse pickup, and
        // the detail stays on top.
        api(seed, "JHOrder/ReceiveCancel", """{"code":"SO2024100201"}""")
        detail.click(R.id.tvGroupShare)
        main.confirmAlert()
        waitForToast("订单当前状态不能提货")
        assertTrue(main.top() === detail)
    }

    @Test
    fun cancellingAnAcceptedOrderMovesItToCancelled() {
        val main = openMain(seed)
        val detail = main.openDetail(main.myOrders(0, 2), "SO2024092002")
        detail.click(R.id.tvCancelOrder)
        main.confirmAlert()
        waitForToast("已取消接单")
        main.waitForTop<MainFragment>()
        val cancelled = main.myOrders(1, 1)
        (cancelled as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The cancelled list was loaded before the cancellation, so it is refreshed; the newly
        // cancelled order must come first.
        waitForRows(cancelled, 2)
        assertEquals("SO2024092002", (rows(cancelled)[0] as OrderInfo).code)
    }

    @Test
    fun myOrdersListsEachStatusAndOpensTheRowsDetail() {
        val main = openMain(seed)
        slowNetwork {                                       // pulled to refresh before the first page has come
            (page<OrderItemFragment>(main.tab<MyOrderFragment>(2), R.id.vpMyOrder, 0) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // Expected codes for each page in display order; every row's status label must match its
        // page.
        val pages = listOf(listOf("SO2024092002", "SO2024092001"), listOf("SO2024091002"), listOf("SO2024091501", "SO2024090801"))
        val labels = listOf("运输中", "已取消", "已完成")
        for (i in 0..2) {
            val list = main.myOrders(i, pages[i].size)
            assertEquals(pages[i], rows(list).map { (it as OrderInfo).code })
            assertEquals(pages[i].map { labels[i] }, pages[i].indices.map { row(list, it).findViewById<TextView>(R.id.tvDeliveryStatus).text })
        }
        // Row 0 of the in-transit list has a remark. Binding its holder again to position 1 checks
        // that a reused holder hides the remark instead of keeping the old text.
        val remarked = rv(main.myOrders(0, 2)).findViewHolderForAdapterPosition(0)!!
        assertEquals("备注：冷藏车优先", remarked.itemView.findViewById<TextView>(R.id.tvRemark).text.toString())
        @Suppress("UNCHECKED_CAST")
        (rv(main.myOrders(0, 2)).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(remarked, 1) // reused for an order without remark
        assertEquals(View.GONE, remarked.itemView.findViewById<View>(R.id.tvRemark).visibility)
        // A completed order offers neither the main button nor cancelling.
        val detail = main.openDetail(main.myOrders(2, 2), "SO2024090801")
        assertTrue(!detail.shown(R.id.tvGroupShare) && !detail.shown(R.id.tvCancelOrder))
        main.onBackPressed()
        idle()

        val myOrders = main.tab<MyOrderFragment>(2)          // its view made again while the fragment stays
        // Detaching and attaching rebuilds MyOrderFragment's view; its pager must get an adapter
        // with all three pages again.
        main.mainFragment().childFragmentManager.beginTransaction().detach(myOrders).commitNow()
        main.mainFragment().childFragmentManager.beginTransaction().attach(myOrders).commitNow()
        assertEquals(3, myOrders.requireView().findViewById<ViewPager>(R.id.vpMyOrder).adapter!!.count)
    }

    @Test
    fun listsTheSystemMakesAgainKeepTheirKind() {
        // Stores the seed account's login and sets App's state directly, then keeps the controller
        // so that the activity can be recreated.
        App.token = storeLogin(seed)
        App.isLoginSuccess = true
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.get().tab<SrcInfoFragment>(1)
        screen.get().myOrders(1, 1)
        screen.recreate()                                   // as after a rotation: the fragments are made from their saved state
        val tabs = screen.get().mainFragment().childFragmentManager
        val orders = tabs.findFragmentByTag("tab2")!!.childFragmentManager.fragments.filterIsInstance<OrderItemFragment>()
        // Restored pages are found by type in tab 2's child manager, and each one waits until its
        // list has an adapter again.
        orders.forEach { waitFor("restored orders") { rv(it).adapter != null } }
        // Compared as sets, so each restored page must show one status page's codes whatever order
        // the manager lists them in.
        assertEquals(setOf(listOf("SO2024092002", "SO2024092001"), listOf("SO2024091002"), listOf("SO2024091501", "SO2024090801")),
            orders.map { l -> rows(l).map { (it as OrderInfo).code } }.toSet())
        val sources = tabs.findFragmentByTag("tab1")!!.childFragmentManager.fragments.filterIsInstance<SrcInfoItemFragment>()
        sources.forEach { waitFor("restored sources") { rv(it).adapter != null } }
        // Each restored source page must still hold only one orderType: one page only 2, the other
        // only 1.
        assertEquals(setOf(setOf(2), setOf(1)), sources.map { l -> rows(l).map { (it as SrcInfoItem).orderType }.toSet() }.toSet())
    }
}
