/*
 * Drives a logged-in driver's car screens under Robolectric and checks what they show and toast.
 * Each test sets main through openMain, either directly or through completeDriver, and the helpers
 * read it. tapMyCars and myCars reach MyCarFragment from the personal centre, while chooseRow and
 * pickDate work the bottom list and the date dialog by searching the latest dialog's views. Driver
 * 13800138000 comes with two cars, one of them with an order in transit; 13800000002 starts with
 * an incomplete profile and no cars.
 */
package com.galtanor.app

import android.widget.*
import com.galtanor.app.ui.fragment.*
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galtanor.app.ui.MainActivity
import com.galtanor.backend.Backend
import com.jaredrummler.materialspinner.MaterialSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** J33–J38: the driver's cars, reached from the personal centre (title bar left icon → 我的车辆). */
class CarJobsTest : AppTest() {

    private lateinit var main: MainActivity

    /**
     * Reads the view's text at the moment of the call; requireView throws if the fragment's view
     * is gone.
     */
    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun type(f: Fragment, id: Int, s: String) = f.requireView().findViewById<EditText>(id).setText(s)

    /** Opens the personal centre if needed and taps 我的车辆. */
    private fun tapMyCars() {
        // Taps the title bar icon only when SelfInfoFragment is not already on top, so the helper
        // also works after a screen has popped back to the personal centre.
        if (main.top() !is SelfInfoFragment) click(main, R.id.imgvLeftIco)
        main.waitForTop<SelfInfoFragment>().click(R.id.tvMyCar)
    }

    private fun myCars(firstPlate: String): MyCarFragment {
        tapMyCars()
        val cars = main.waitForTop<MyCarFragment>()
        // The fragment opens before its list has come back. Waiting until tvCarNumber shows
        // firstPlate ensures the first car is displayed before the caller reads the other fields.
        waitFor("car list") { text(cars, R.id.tvCarNumber) == firstPlate }
        return cars
    }

    private fun completeDriver(phone: String = "13800000002"): String {
        main = openMain(phone)
        // tokenFor must hold the token that openMain registered, or !! fails. Completing the
        // profile is what lets 我的车辆 open, as myCarsOpenOnlyForACompleteProfile checks.
        return Backend.tokenFor(phone)!!.also { Backend.completeProfile(it) }
    }

    /** Chooses row [i] of the bottom list that popBottomSelect opened. */
    private fun chooseRow(i: Int) {
        // Assigned inside the waitFor condition once the latest dialog's rvList has an adapter.
        lateinit var rv: RecyclerView
        waitFor("bottom list") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rvList)?.also { rv = it }?.adapter != null }
        // RecyclerView creates view holders only while laying out. So the list is measured at an
        // exact width of 1080 and at most 1920 high, then laid out. A row below that height would
        // have no holder, and the !! below would fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }

    /** Picks a photo in the picker (the gallery's answer) and uploads it. */
    private fun pickAndUpload(picker: UploadImgHelperFragment) {
        pickImage(main, picker)
        picker.click(R.id.tvUpload)
        // isUploadSuccess is polled for up to 15 s while waitFor keeps running the main looper.
        waitFor("upload") { picker.isUploadSuccess() }
    }

    /** Sets the date wheels of the time picker dialog and presses 确定. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        val ok = ArrayList<View>()
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // findViewsWithText matches any view whose text contains 确定, ignoring case; the first
        // match is pressed.
        root.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT)
        val pickers = ArrayList<NumberPicker>()
        // Walks depth-first in child order, so the first three pickers found are taken as year,
        // month and day.
        fun walk(v: View) { if (v is NumberPicker) pickers += v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(root)
        // The wheels count from 1900 and from zero, so 2031-05-20 sets 131, 4 and 19.
        pickers[0].value = year - 1900; pickers[1].value = month - 1; pickers[2].value = day - 1
        ok.first().performClick()
        idle()
    }

    @Test
    fun myCarsOpenOnlyForACompleteProfile() {
        main = openMain("13800000002")
        tapMyCars()
        settle()                                         // IsPerfect answers false: nothing opens
        assertTrue(main.top() is SelfInfoFragment)

        Backend.completeProfile(Backend.tokenFor("13800000002")!!)
        tapMyCars()
        val empty = main.waitForTop<MyCarFragment>()
        idle()
        // click idles the looper, so each toast can be read right after its tap; while the list is
        // empty, every button refuses with its own message.
        for ((id, msg) in listOf(R.id.tvEdit to "请选择你要编辑的车辆", R.id.tvUpdate to "请选择你要更新交强险的车辆",
                R.id.btnPreview to "请选择你要查看的车辆")) {
            empty.click(id)
            assertEquals(msg, lastToast())
        }
        main.onBackPressed()
        Backend.addCar(Backend.tokenFor("13800000002")!!, "粤C33333")
        slowNetwork("JHCar/GetPage") {                      // left before the car list has come
            tapMyCars()
            main.waitForTop<MyCarFragment>()
            main.onBackPressed()
            idle()
        }
        settle()
        // The car list that arrives after the fragment was left must not change the stack: the
        // personal centre stays on top.
        assertTrue(main.top() is SelfInfoFragment)
    }

    @Test
    fun seedDriverSeesBothCarsAndSwitchesBetweenThem() {
        main = openMain("13800138000")
        val cars = myCars("粤B12345")
        assertEquals("重型厢式货车", text(cars, R.id.tvCarType))
        assertEquals("否", text(cars, R.id.tvIsRefit))
        val spinner = cars.requireView().findViewById<MaterialSpinner>(R.id.spinner)
        assertEquals(listOf("粤B12345", "粤B6789挂"), spinner.getItems<Any>())
        spinner.expand()
        // Position 0 of the opened list gives 粤B6789挂, so the opened list leaves out the car
        // already shown.
        spinner.listView.performItemClick(null, 0, 0)
        idle()
        assertEquals("粤B6789挂", text(cars, R.id.tvCarNumber))
        assertEquals("是", text(cars, R.id.tvIsRefit))
        assertEquals("32.0", text(cars, R.id.tvCanLoad))
    }

    @Test
    fun addACarInThreeSteps() {
        completeDriver()
        tapMyCars()
        main.waitForTop<MyCarFragment>().click(R.id.tvAddNew)
        val step1 = main.waitForTop<AddNewCarStep1Fragment>()
        type(step1, R.id.etCarNo, "粤A12345")
        step1.click(R.id.rbNormal)
        step1.click(R.id.tvCarLen)
        // Row 2 is the third length; its value is not checked later.
        chooseRow(2)
        step1.click(R.id.btnNextStep)

        val step2 = main.waitForTop<AddNewCarStep2Fragment>()
        pickAndUpload(step2.fragPicker1!!)
        type(step2, R.id.etCarType, "中型厢式货车")
        type(step2, R.id.etCarCapacity, "9.5")
        step2.click(R.id.btnNextStep)

        val step3 = main.waitForTop<AddNewCarStep3Fragment>()
        pickAndUpload(step3.fragPicker1!!)
        step3.click(R.id.tvLastDate)
        pickDate(2031, 5, 20)
        step3.click(R.id.btnNextStep)
        waitForToast("保存成功，请等待审核...")
        main.waitForTop<MainFragment>()            // popTo(SelfInfo, inclusive): back on the main screen

        val cars = myCars("粤A12345")
        assertEquals("中型厢式货车", text(cars, R.id.tvCarType))
        assertEquals("9.5", text(cars, R.id.tvCanLoad))
        // The date picked as 2031, 5, 20 comes back formatted as yyyy-MM-dd.
        assertEquals("2031-05-20", text(cars, R.id.tvDate))
    }

    @Test
    fun addingACarChecksItsInputAndAsksBeforeLeaving() {
        completeDriver()
        tapMyCars()
        main.waitForTop<MyCarFragment>().click(R.id.tvAddNew)
        val step1 = main.waitForTop<AddNewCarStep1Fragment>()
        // The checks run in a fixed order, one toast per tap: plate, refit choice, box length.
        // Each toast is read right after its tap, with no waiting.
        step1.click(R.id.btnNextStep)
        assertEquals("车牌号不能为空!", lastToast())
        type(step1, R.id.etCarNo, "粤A1234挂")
        step1.click(R.id.btnNextStep)
        assertEquals("请选择改装内容", lastToast())
        step1.click(R.id.rbNormal)
        step1.click(R.id.btnNextStep)
        assertEquals("请选择货箱长度", lastToast())
        step1.click(R.id.tvCarLen)
        chooseRow(0)
        // All the local checks now pass, so only the plate's format is left to be refused.
        type(step1, R.id.etCarNo, "A1234")
        step1.click(R.id.btnNextStep)
        waitForToast("车牌号格式不正确")               // the server's refusal is shown
        type(step1, R.id.etCarNo, "粤A1234挂")
        step1.click(R.id.btnNextStep)

        val step2 = main.waitForTop<AddNewCarStep2Fragment>()    // a trailer: its section shows and is required
        assertEquals(View.VISIBLE, step2.requireView().findViewById<View>(R.id.llSecond).visibility)
        type(step2, R.id.etCarType, "重型半挂牵引车")
        type(step2, R.id.etCarCapacity, "30")
        step2.click(R.id.btnNextStep)
        assertEquals("请填写完整信息!", lastToast())
        // Tapping the title asks before leaving, and confirming drops the whole three-step flow
        // back to MyCarFragment.
        step2.click(R.id.tvTitle)
        assertEquals("你的信息还未提交完成，你确定要放弃吗？",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_content).text.toString())
        confirm()
        main.waitForTop<MyCarFragment>()
    }

    @Test
    fun editACarThroughThePrefilledSteps() {
        val token = completeDriver()
        Backend.addCar(token, "粤C12345")
        val cars = myCars("粤C12345")
        cars.click(R.id.tvEdit)
        val step1 = main.waitForTop<AddNewCarStep1Fragment>()
        // Editing opens the same steps, prefilled with the chosen car.
        assertEquals("粤C12345", text(step1, R.id.etCarNo))
        type(step1, R.id.etCarNo, "粤C54321")
        step1.click(R.id.btnNextStep)
        val step2 = main.waitForTop<AddNewCarStep2Fragment>()
        assertEquals("8.0", text(step2, R.id.etCarCapacity))
        type(step2, R.id.etCarType, "重型厢式货车")
        step2.click(R.id.btnNextStep)
        val step3 = main.waitForTop<AddNewCarStep3Fragment>()
        val date = text(step3, R.id.tvLastDate)
        step3.click(R.id.btnNextStep)
        waitForToast("保存成功，请等待审核...")
        main.waitForTop<MainFragment>()

        val edited = myCars("粤C54321")
        assertEquals("重型厢式货车", text(edited, R.id.tvCarType))
        assertEquals(date, text(edited, R.id.tvDate))
        // The spinner has one item, so the edit replaced the car instead of adding another.
        assertEquals(1, edited.requireView().findViewById<MaterialSpinner>(R.id.spinner).getItems<Any>().size)
    }

    @Test
    fun aCarInTransitCanBeNeitherEditedNorDeleted() {
        main = openMain("13800138000")
        val cars = myCars("粤B12345")
        cars.click(R.id.tvEdit)
        waitForToast("该车辆有运输中的订单，暂时不能编辑")
        // Delete asks first; the refusal toast comes only after confirming.
        cars.click(R.id.tvDel)
        confirm()
        waitForToast("该车辆有运输中的订单，不能删除")
        assertTrue(main.top() is MyCarFragment)
    }

    @Test
    fun updateTheInsuranceWithItsBill() {
        Backend.addCar(completeDriver(), "粤C12345")
        myCars("粤C12345").click(R.id.tvUpdate)
        val update = main.waitForTop<UpdateInsuranceFragment>()
        // The upload picker is a child fragment of UpdateInsuranceFragment, found by its container
        // id.
        pickAndUpload(update.childFragmentManager.findFragmentById(R.id.fragUpdateInsurance) as UploadImgHelperFragment)
        update.click(R.id.tvLastDate)
        pickDate(2032, 1, 15)
        update.click(R.id.btnUpdate)
        waitForToast("交强险更新成功")
        main.waitForTop<SelfInfoFragment>()                      // popTo(MyCar, inclusive)
        assertEquals("2032-01-15", text(myCars("粤C12345"), R.id.tvDate))
    }

    @Test
    fun previewListsTheCarsDetails() {
        main = openMain("13800138000")
        myCars("粤B12345").click(R.id.btnPreview)
        val preview = main.waitForTop<MyCarPreviewFragment>()
        val rv = preview.requireView().findViewById<RecyclerView>(R.id.rvInfo)
        waitFor("preview rows") { rv.adapter != null }
        // The rows are read from the adapter's data and keyed by title, not from laid-out views;
        // the capacity row carries the 吨 unit.
        val rows = (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
            .map { it as com.galtanor.app.entity.PreviewItem }.associate { it.title to it.content }
        assertEquals("粤B12345", rows["车牌号"])
        assertEquals("18.0吨", rows["核定载重"])
        assertEquals(View.INVISIBLE, preview.requireView().findViewById<View>(R.id.tvEdit).visibility)
    }

    @Test
    fun deleteACarAfterConfirming() {
        val token = completeDriver()
        Backend.addCar(token, "粤C11111")
        // addCar returns the car's id, which is used for the direct delete below.
        val second = Backend.addCar(token, "粤C22222")
        myCars("粤C11111").click(R.id.tvDel)
        confirm()
        waitForToast("删除成功")
        main.waitForTop<SelfInfoFragment>()
        val cars = myCars("粤C22222")
        // After a delete the screen pops to the personal centre, and reopening it shows only the
        // remaining car.
        assertEquals(listOf("粤C22222"), cars.requireView().findViewById<MaterialSpinner>(R.id.spinner).getItems<Any>())

        api("13800000002", "JHCar/Delete", """{"id":$second}""")    // deleted on another phone: the list comes back empty
        // The test goes to the preview and back before checking, then expects the spinner to be
        // empty and the update button to refuse as it does with no car.
        cars.click(R.id.btnPreview)
        main.waitForTop<MyCarPreviewFragment>()
        main.onBackPressed()
        settle()
        assertTrue(cars.requireView().findViewById<MaterialSpinner>(R.id.spinner).getItems<Any>().isEmpty())
        cars.click(R.id.tvUpdate)
        assertEquals("请选择你要更新交强险的车辆", lastToast())
    }
}
