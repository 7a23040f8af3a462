/*
 * Drives the driver app's main screen under Robolectric against a running backend and checks the
 * empty-car tab end to end: switching tabs, filling and publishing the form, the history list's
 * paging, refresh and empty view, editing a publication and cancelling one. Private extensions
 * find the empty-car tab by its fragment tag, take the form and the history list from its
 * ViewPager, and fill the form through its pickers and dialogs. The tests compare what the screens
 * show with what the backend reports through api. Requests answer asynchronously, so the tests
 * wait on toasts and rows instead of reading them at once.
 */
package com.galtanor.app

import com.galtanor.app.ui.fragment.*
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galtanor.app.entity.HistoryPubItem
import com.galtanor.app.ui.MainActivity
import com.galtanor.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J12–J16: the main tabs, publishing an empty car, its history, editing and cancelling. */
class EmptyCarJobsTest : MainTabsBase() {

    /**
     * Finds the empty-car tab in the main fragment's child manager by the tag "tab0". The cast
     * fails if no fragment holds that tag or another type does.
     */
    private fun MainActivity.emptyCar() = mainFragment().childFragmentManager.findFragmentByTag("tab0") as EmptyCarFragment
    /**
     * Page 0 of the tab's ViewPager is the publish form and page 1 is the history list. page gets
     * the tab, the pager id and the index.
     */
    private fun MainActivity.pubForm() = page<PubNewCarFragment>(emptyCar(), R.id.viewPager, 0)
    private fun MainActivity.history() = page<HistoryPubListFragment>(emptyCar(), R.id.viewPager, 1)
    /**
     * Reads the text as a String so it compares equal to string literals. An id that is not in the
     * view gives a NullPointerException here.
     */
    private fun PubNewCarFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun PubNewCarFragment.type(id: Int, s: String) = requireView().findViewById<EditText>(id).setText(s)

    /** Picks wheel rows in the area picker that [rowId] opens (the picker sits in the activity's content). */
    private fun PubNewCarFragment.pickArea(rowId: Int, vararg rows: Int) {
        // The area picker is added to the activity's content, not shown as a dialog. Its wheels
        // are therefore searched from android.R.id.content after the tap.
        click(rowId)
        val content = requireActivity().findViewById<ViewGroup>(android.R.id.content)
        // Sets the i-th NumberPicker found to rows[i]. rows needs at least as many entries as
        // there are wheels, or indexing throws.
        allViews(content).filterIsInstance<NumberPicker>().forEachIndexed { i, w -> w.value = rows[i] }
        // Takes the last view labelled 确定, so an earlier match in the content is passed over. last
        // throws if no view has that label.
        allViews(content).filterIsInstance<TextView>().last { it.text == "确定" }.performClick()
        idle()
    }

    /** Confirms the date picker [rowId] opens, moved [years] from now. */
    private fun PubNewCarFragment.pickTime(rowId: Int, years: Int = 0) {
        click(rowId)
        // The date picker, unlike the area picker, is a dialog. Its views come from the latest
        // dialog's decor view.
        val views = allViews(ShadowDialog.getLatestDialog().window!!.decorView)
        // Only the first wheel moves, by years. With years = 0 the date the picker opens with is
        // confirmed unchanged.
        views.filterIsInstance<NumberPicker>()[0].let { it.value += years }
        views.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        idle()
    }

    /** Fills the whole form: 广东省广州市白云区 → 上海市上海市杨浦区, 12.5 吨, the driver's car. */
    private fun MainActivity.fillForm(f: PubNewCarFragment, departInYears: Int = 0) {
        // The wheel rows 2,0,1 and 1,0,0 give the two regions the publish test asserts.
        f.pickArea(R.id.llSelStartAddress, 2, 0, 1)
        f.pickArea(R.id.llEndAddress, 1, 0, 0)
        f.type(R.id.etStartDetailAddress, "白云大道1号")
        f.type(R.id.etEndDetailAddress, "杨浦路2号")
        f.type(R.id.etCanSpace, "12.5")
        // Tapping the unit opens a chooser dialog. Its row 1 is tapped, and the publish test
        // expects the unit to read 吨 afterwards.
        f.click(R.id.tvSpaceEnable)
        koDialog()
        row(koDialog(), 1).performClick()
        idle()
        // Departure moves departInYears from now and arrival one year on. By default arrival
        // therefore follows departure. With departInYears = 2, arrival falls a year before
        // departure, the case the refusal test triggers.
        f.pickTime(R.id.tvStartTime, departInYears)
        f.pickTime(R.id.tvGetTime, 1)
        // The car spinner fills asynchronously, so the form counts as full only once it shows
        // 粤A11111.
        f.click(R.id.spinner)
        waitFor("car list") { f.text(R.id.spinner) == "粤A11111" }
    }

    @Test
    fun mainTabsOpenTheirScreensAndTitleIconsOpenPersonalCentreAndMessages() {
        val main = openMain()
        // One title TextView serves all four tabs, so the same reference is checked after each
        // switch.
        val title = main.mainFragment().requireView().findViewById<TextView>(R.id.tvTitle)
        assertEquals("空车发布", title.text)
        assertTrue(main.tab<SrcInfoFragment>(1).isVisible)
        assertEquals("货源信息", title.text)
        assertTrue(main.tab<MyOrderFragment>(2).isVisible)
        assertEquals("我的订单", title.text)
        assertTrue(main.tab<MyMoneyFragment>(3).isVisible)
        assertEquals("我的收益", title.text)
        assertTrue(main.tab<EmptyCarFragment>(0).isVisible)
        assertEquals("空车发布", title.text)

        // The left icon opens the personal centre, checked as the top fragment. Back returns to
        // the main fragment before the message icon opens the private messages.
        main.mainFragment().click(R.id.imgvLeftIco)
        main.waitForTop<SelfInfoFragment>()
        main.onBackPressed()
        idle()
        main.mainFragment().click(R.id.imgvMsg)
        main.waitForTop<PrivateMsgFragment>()
    }

    @Test
    fun publishAnEmptyCarSavesItAndClearsTheForm() {
        val main = openMainWithCar()
        val f = main.pubForm()
        main.fillForm(f)
        assertEquals("广东省广州市白云区", f.text(R.id.tvStartProvince))
        assertEquals("上海市上海市杨浦区", f.text(R.id.tvEndProvince))
        assertEquals("吨", f.text(R.id.tvSpaceEnable))
        // Captures every JSON body sent to the save path while the button is tapped and the
        // success toast is awaited. single() also checks that exactly one save was posted.
        val sent = postedTo("JHEmptyCar/Save") {
            f.click(R.id.btnPub)
            waitForToast("发布成功")
        }
        assertTrue(sent.single().contains("\"carNumber\":\"粤A11111\""))     // the car shown, never picked again
        // A successful publish clears the form: the area text and the space field both read empty.
        assertEquals("", f.text(R.id.tvStartProvince))
        assertEquals("", f.text(R.id.etCanSpace))

        // Selecting the history page reloads it from the backend, so the saved row is awaited
        // rather than read at once.
        val history = main.history()
        waitForRows(history, 1)
        val saved = rows(history)[0] as HistoryPubItem
        // The saved row is checked by the backend's region codes and names and its stored fields,
        // not by the form's display text.
        assertEquals("44/4401/440111", "${saved.loadRegion.province.code}/${saved.loadRegion.city.code}/${saved.loadRegion.county.code}")
        assertEquals(listOf("杨浦区", "杨浦路2号", "粤A11111"), listOf(saved.unLoadRegion.county.name, saved.unloadAddress, saved.carNumber))
        assertEquals(listOf(12.5f, "吨"), listOf(saved.availableSpace, saved.spaceUnitName))
    }

    @Test
    fun publishShowsTheEmptyFieldsHintAndTheServersRefusal() {
        val main = openMainWithCar()
        val f = main.pubForm()
        // Validation stops at the first missing field. With nothing filled, the start detail
        // address is asked for. Once the three text fields are filled, the start area is asked
        // for.
        f.click(R.id.btnPub)
        assertEquals("请输入起点详细地址", lastToast())
        f.type(R.id.etStartDetailAddress, "a")
        f.type(R.id.etEndDetailAddress, "b")
        f.type(R.id.etCanSpace, "1")
        f.click(R.id.btnPub)
        assertEquals("请选择起点区域", lastToast())

        // departInYears = 2 leaves the arrival a year before the departure.
        main.fillForm(f, departInYears = 2)
        // A lone "." counts as no space, although the field is not empty.
        f.type(R.id.etCanSpace, ".")
        f.click(R.id.btnPub)
        assertEquals("请输入可用空间", lastToast())
        f.type(R.id.etCanSpace, "1")
        f.click(R.id.btnPub)
        // The date order is checked only after every field passes, and its toast is awaited. The
        // form keeps the user's input after the refusal.
        waitForToast("到达时间不能早于出发时间")
        assertEquals("白云大道1号", f.text(R.id.etStartDetailAddress))
    }

    @Test
    fun historyPagesRefreshesAndShowsTheEmptyView() {
        // Logs in through the App fields instead of openMain, so the activity can be built inside
        // slowNetwork.
        App.token = storeLogin()
        App.isLoginSuccess = true
        lateinit var main: MainActivity
        slowNetwork {                                       // pulled to refresh before the first page has come
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            (main.emptyCar().childFragmentManager.fragments.filterIsInstance<HistoryPubListFragment>().single() as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // The history fragment is found among the tab's child fragments, since it exists before
        // its page is selected.
        val history = main.emptyCar().childFragmentManager.fragments.filterIsInstance<HistoryPubListFragment>().single()
        waitFor("first load") { rv(history).adapter != null }
        val firstAdapter = rv(history).adapter
        // Selecting page 1 reloads the list, which shows as a new adapter replacing the first one.
        main.history()
        waitFor("reload on page select") { rv(history).adapter !== firstAdapter }
        // With no publications the adapter holds one item, the empty view, and no data rows.
        assertEquals(1, rv(history).adapter!!.itemCount)
        assertEquals(0, rows(history).size)
        val emptyView = row(history, 0)
        (history as SwipeRefreshLayout.OnRefreshListener).onRefresh() // pulled while the empty view is laid out: empty again
        settle()
        // Row 0 is still the same empty view object, so the refresh did not replace it.
        assertSame(emptyView, row(history, 0))

        // Six publications are saved straight through the backend. That is more than the five rows
        // the first page brings, so the list has to page.
        val car = Backend.addCar(Backend.tokenFor("13800000001")!!, "粤A20001")
        for (i in 1..6) api("13800000001", "JHEmptyCar/Save", """{"loadAddrAreaPath":"44/4401/440106/","unloadAddrAreaPath":"31/3101/310110/",
            "loadAddress":"仓库$i","unloadAddress":"门店","availableSpace":3,"spaceUnit":1,"carId":$car,
            "departDate":"2030-01-01 10:00:00","arriveDate":"2030-01-02 10:00:00"}""")
        // Tapping the empty view's clickable part reloads the list. The first page shows five
        // rows, and the sixth arrives once the loading dialog has closed.
        allViews(emptyView).first { it.hasOnClickListeners() }.performClick()
        waitForRows(history, 5)
        waitFor("loading closed") { main.supportFragmentManager.findFragmentByTag("KoDialog") == null }
        waitForRows(history, 6)
        // Sorted so the check does not depend on the order in which the backend returns rows.
        assertEquals((1..6).map { "仓库$it" }, rows(history).map { (it as HistoryPubItem).loadAddress }.sorted())

        // The first row is cancelled outside the app, so only a refresh can show the change.
        api("13800000001", "JHEmptyCar/Cancel", """{"id":${(rows(history)[0] as HistoryPubItem).id}}""")
        // Pull to refresh (possible once the last page has come and the swipe is on again).
        val swipe = history.requireView().findViewById<SwipeRefreshLayout>(R.id.srlSwipe)
        waitFor("swipe enabled") { swipe.isEnabled }
        (history as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Status 2 on the first row marks the refresh as done. The list is then awaited back to
        // all six rows.
        waitFor("refreshed") { (rows(history).firstOrNull() as HistoryPubItem?)?.status == 2 }
        waitForRows(history, 6)
        assertEquals("失效", row(history, 0).findViewById<TextView>(R.id.tvStatus).text)
    }

    @Test
    fun editingAPublicationPrefillsItAndRepublishesUnderItsId() {
        // This driver has two publications in the backend, and the history page is awaited until
        // both are shown.
        val main = openMain("13800138000")
        val history = main.history()
        waitForRows(history, 2)
        val first = rows(history)[0] as HistoryPubItem
        // Edit opens the form as a new top fragment in edit mode: the edit buttons are visible and
        // the publish button is gone.
        row(history, 0).findViewById<View>(R.id.tvEditPub).performClick()
        idle()
        val edit = main.waitForTop<PubNewCarFragment>()
        assertEquals(View.VISIBLE, edit.requireView().findViewById<View>(R.id.llEditPubOrder).visibility)
        assertEquals(View.GONE, edit.requireView().findViewById<View>(R.id.btnPub).visibility)
        // Every field is prefilled from the first row. The space shows as 20.0 because it is held
        // as a float.
        assertEquals(listOf("广东省深圳市南山区", first.loadAddress, "20.0", "立方米", "粤B12345"),
            listOf(R.id.tvStartProvince, R.id.etStartDetailAddress, R.id.etCanSpace, R.id.tvSpaceEnable, R.id.spinner).map { edit.text(it) })
        // Republishing with a changed space shows a success toast and returns to the main
        // fragment.
        edit.type(R.id.etCanSpace, "6")
        edit.click(R.id.btnRePub)
        waitForToast("修改成功")
        main.waitForTop<MainFragment>()

        // The same id with the new space, and still two rows, shows the edit updated the
        // publication rather than adding one.
        history.reload()
        waitFor("reloaded") { (rows(history).firstOrNull() as HistoryPubItem?)?.availableSpace == 6f }
        assertEquals(first.id, (rows(history)[0] as HistoryPubItem).id)
        assertEquals(2, rows(history).size)
    }

    @Test
    fun cancellingAPublicationFromTheListAndFromTheEditScreen() {
        val main = openMain("13800138000")
        val history = main.history()
        waitForRows(history, 2)
        // Cancelling from the list asks for confirmation. After it the list reloads and shows its
        // first row as 已取消.
        row(history, 0).findViewById<View>(R.id.tvCancel).performClick()
        idle()
        main.confirmAlert()
        waitForToast("取消成功")
        waitFor("list reloaded") { (rows(history).firstOrNull() as HistoryPubItem?)?.statuesName == "已取消" }

        // Row 1 is cancelled from its edit screen. The toast reset keeps the earlier 取消成功 from
        // satisfying this wait.
        row(history, 1).findViewById<View>(R.id.tvEditPub).performClick()
        idle()
        main.waitForTop<PubNewCarFragment>().click(R.id.btnCancel)
        ShadowToast.reset()
        main.confirmAlert()
        waitForToast("取消成功")
        main.waitForTop<MainFragment>()
        // Counts 已取消 in the raw page answer: splitting yields one part more than the matches, so 3
        // means two cancelled entries.
        assertEquals(3, api("13800138000", "JHEmptyCar/GetPage", """{"pageNum":1,"pageSize":5}""").toString().split("已取消").size)
    }
}
