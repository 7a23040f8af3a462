/*
 * Exercises signing an order and declaring exceptions from a driver's order detail, along with the
 * exception list's paging, re-declaring and date search. Tests reach an order through openMyOrder,
 * which taps the third bottom tab and then the row with the given code. SO2024092001 is the
 * in-transit order that shows the sign button, and SO2024092002 shows the exception button. Photos
 * are handled by UploadImgHelperFragment children, and a photo only counts once its tvUpload click
 * succeeds, which sign and commit check before sending. Outcomes are confirmed both by toasts and
 * by reading records back through api.
 */
package com.galtanor.app

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.fragment.CommitExceptionFragment
import com.galtanor.app.ui.fragment.ExceptionDeclareFragment
import com.galtanor.app.ui.fragment.OrderDetailFragment
import com.galtanor.app.ui.fragment.SelfInfoFragment
import com.galtanor.app.ui.fragment.SignOrderFragment
import com.galtanor.app.ui.fragment.UploadImgHelperFragment
import com.galtanor.app.ui.fragment.WebViewFragment
import com.galtanor.backend.Backend
import com.galtanor.golib.widget.smarttab.BottomTabBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SignExceptionJobsTest : AppTest() {

    private val seedPhone = "13800138000"

    @Test
    fun signOrderInTransit() {
        val main = openMain(seedPhone)
        val detail = openMyOrder(main, "SO2024092001")
        val share = detail.requireView().findViewById<TextView>(R.id.tvGroupShare)
        // tvGroupShare acts as the sign button only when it shows the sign label and is visible,
        // so the test waits for both.
        waitFor("sign button") { share.text == "确认签收" && share.visibility == View.VISIBLE }
        share.performClick(); idle()
        val sign = main.waitForTop<SignOrderFragment>()
        // The sign form shows the consignee's phone, and the sign code is later sent to this
        // number.
        assertEquals("13912340020", sign.requireView().findViewById<TextView>(R.id.tvPhone).text.toString())

        sign.click(R.id.btnSign)
        assertEquals("请上传回单凭证", lastToast())
        val picker = sign.childFragmentManager.findFragmentById(R.id.fragSignPicker) as UploadImgHelperFragment
        val photo = picker.requireView().findViewById<ImageView>(R.id.imgvPhoto)
        // Holding the placeholder drawable lets the wait below tell the picked image from the
        // default by reference.
        val placeholder = photo.drawable
        pickImage(main, picker)
        waitFor("the picked image shown") { photo.drawable != null && photo.drawable !== placeholder }
        picker.click(R.id.tvUpload)
        waitForToast("上传成功")
        sign.click(R.id.btnSign)
        assertEquals("签收码不能为空！", lastToast())

        // The countdown view requests the code, and lastSmsCode then reads the code the backend
        // issued to the consignee.
        sign.click(R.id.countdownView)
        waitFor("sign code sent") { lastToast()?.startsWith("验证码已发送") == true }
        sign.requireView().findViewById<EditText>(R.id.etSignCode).setText(Backend.lastSmsCode("13912340020"))
        sign.click(R.id.btnSign)
        // Signing asks for confirmation first, and confirm accepts that dialog.
        confirm()
        waitForToast("签收成功")
        main.waitForTop<OrderDetailFragment>()
        // The detail reloads into the same view, and GONE shows that a signed order offers no
        // further action.
        waitFor("detail reloaded without buttons") { share.visibility == View.GONE }
    }

    @Test
    fun uploadChecksAndSignRefusals() {
        val main = openMain(seedPhone)
        val detail = openMyOrder(main, "SO2024092001")
        waitFor("sign button") { detail.requireView().findViewById<TextView>(R.id.tvGroupShare).text == "确认签收" }
        detail.click(R.id.tvGroupShare)
        val sign = main.waitForTop<SignOrderFragment>()
        val picker = sign.childFragmentManager.findFragmentById(R.id.fragSignPicker) as UploadImgHelperFragment
        // Upload without a chosen photo is refused locally, before any request.
        picker.click(R.id.tvUpload)
        assertEquals("你还没有选择照片!", lastToast())
        pickImage(main, picker, bytes = ByteArray(0))        // the server refuses an empty file
        picker.click(R.id.tvUpload)
        waitForToast("上传的文件为空")
        // status stays false after the refused upload, so signing still asks for the receipt
        // photo.
        assertFalse(picker.status)
        sign.click(R.id.btnSign)
        assertEquals("请上传回单凭证", lastToast())

        pickImage(main, picker)
        picker.click(R.id.tvUpload)
        waitForToast("上传成功")
        assertTrue(picker.status)
        // A code typed when none was ever sent passes the local check but is refused by the
        // server, and the form stays on top.
        sign.requireView().findViewById<EditText>(R.id.etSignCode).setText("123456")
        sign.click(R.id.btnSign)
        confirm()
        waitForToast("请先获取签收码")                         // no code was sent to the consignee
        assertEquals(sign, main.top())
    }

    @Test
    fun declareExceptionFromOrderDetail() {
        val main = openMain(seedPhone)
        val detail = openMyOrder(main, "SO2024092002")
        waitFor("exception button") { detail.requireView().findViewById<View>(R.id.tvExceptionCommit).visibility == View.VISIBLE }
        detail.click(R.id.tvExceptionCommit)
        val commit = main.waitForTop<CommitExceptionFragment>()
        assertEquals("订单号:SO2024092002", commit.requireView().findViewById<TextView>(R.id.tvOrderCode).text.toString())
        // An empty description is refused locally. With text but no type the refusal comes from
        // the server, hence waitForToast.
        commit.click(R.id.btnNextStep)
        assertEquals("信息内容不能为空", lastToast())
        commit.requireView().findViewById<EditText>(R.id.etExceptionDesc).setText("水箱漏水，等待救援")
        commit.click(R.id.btnNextStep)                       // no type chosen: the server refuses
        waitForToast("请选择异常类型")

        commit.click(R.id.tvExceptionType)
        tapRow(null, "车辆故障")
        assertEquals("车辆故障", commit.requireView().findViewById<TextView>(R.id.tvExceptionType).text.toString())
        val picker = commit.childFragmentManager.findFragmentById(R.id.fragPicker) as UploadImgHelperFragment
        pickImage(main, picker)
        commit.click(R.id.btnNextStep)                       // the picked photo is not uploaded yet
        assertEquals("你有已选好的照片未上传或上传失败，你确定要放弃上传吗?",
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.galtanor.golib.R.id.dialog_content).text.toString())
        // Cancel on the discard dialog keeps the form and the unsent photo, so it can still be
        // uploaded.
        ShadowDialog.getLatestDialog().findViewById<View>(com.galtanor.golib.R.id.btnCancel).performClick(); idle()
        picker.click(R.id.tvUpload)
        waitForToast("上传成功")
        commit.click(R.id.btnNextStep)
        waitForToast("申报成功")
        main.waitForTop<OrderDetailFragment>()

        // The first row of the first page must be the declaration just made, with its order, type,
        // text and uploaded image path.
        val saved = api(seedPhone, "Exception/GetPage", "{\"pageNum\":1,\"pageSize\":5,\"query\":{}}")
            .getAsJsonArray("data")[0].asJsonObject
        assertEquals("SO2024092002", saved["orderCode"].asString)
        assertEquals("车辆故障", saved["exceptionTitle"].asString)
        assertEquals("水箱漏水，等待救援", saved["exceptionContent"].asString)
        assertTrue(saved["imgUrl"].asString.contains("/files/"))
    }

    @Test
    fun exceptionListAndRedeclare() {
        // Five saved declarations plus the one seeded for SO2024092001 make six, which is the
        // count asserted later.
        for (i in 1..5) api(seedPhone, "Exception/Save",
            "{\"id\":0,\"orderCode\":\"SO2024092002\",\"exceptionType\":6,\"exceptionTitle\":\"其他\",\"exceptionContent\":\"说明$i\",\"fileSrc\":\"\"}")
        val main = openMain(seedPhone)
        main.view<View>(R.id.imgvLeftIco).performClick(); idle()
        main.waitForTop<SelfInfoFragment>().click(R.id.tvException)
        val list = main.waitForTop<ExceptionDeclareFragment>()
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rvList)
        tapRow(main, "高速拥堵")                             // the sixth row: the list pages on
        // Six rows in the adapter after the tap show the next page was appended to the first
        // rather than replacing it.
        assertEquals(6, (rv.adapter as BaseQuickAdapter<*, *>).data.size)
        val web = main.waitForTop<WebViewFragment>()
        assertEquals("异常详情", web.requireView().findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).text.toString())
        // The detail page's right button reopens the form prefilled with that declaration's order
        // and type, so the save reuses its id.
        web.click(R.id.tvRightBtn)
        val commit = main.waitForTop<CommitExceptionFragment>()
        val form = commit.requireView()
        assertEquals("订单号:SO2024092001", form.findViewById<TextView>(R.id.tvOrderCode).text.toString())
        assertEquals("运输延误", form.findViewById<TextView>(R.id.tvExceptionType).text.toString())
        form.findViewById<EditText>(R.id.etExceptionDesc).setText("高速拥堵，已于18点送达")
        commit.click(R.id.btnNextStep)
        waitForToast("申报成功")

        val rows = api(seedPhone, "Exception/GetPage", "{\"pageNum\":1,\"pageSize\":10,\"query\":{}}").getAsJsonArray("data")
        assertEquals(6, rows.size())                         // saved with its id: no new declaration
        assertEquals("高速拥堵，已于18点送达", rows.map { it.asJsonObject }.single { it["orderCode"].asString == "SO2024092001" }["exceptionContent"].asString)
        main.onBackPressed(); idle()
        assertEquals(list, main.waitForTop<ExceptionDeclareFragment>())

        list.click(R.id.tvEndDate)                           // search a range that ended a year ago
        // The wheels are taken by type from the flattened view tree of the latest dialog, and the
        // first wheel is moved back by one.
        val wheels = ShadowDialog.getLatestDialog().window!!.decorView.let { d -> (d as ViewGroup).all().filterIsInstance<NumberPicker>() }
        wheels[0].value = wheels[0].value - 1
        // The confirm button is found by its label. Search then reloads the list with the earlier
        // end date.
        ShadowDialog.getLatestDialog().window!!.decorView.let { d -> (d as ViewGroup).all().first { it is TextView && it.text == "确定" } }.performClick()
        list.click(R.id.tvSearch)
        // No declaration falls inside the earlier range, so the adapter ends empty.
        waitFor("empty result") { (rv.adapter as BaseQuickAdapter<*, *>).data.isEmpty() }
    }

    /**
     * Flattens depth first, with each child listed before its own descendants. For a parent
     * holding A (with child B) and C the result is A, B, C, and a group with no children yields an
     * empty list.
     */
    private fun ViewGroup.all(): List<View> = (0 until childCount).flatMap { i -> getChildAt(i).let { listOf(it) + ((it as? ViewGroup)?.all() ?: emptyList()) } }

    private fun openMyOrder(main: MainActivity, code: String): OrderDetailFragment {
        // Child index 2 is the third tab, whose list holds the driver's orders, and the row is
        // then tapped by its order code.
        main.view<BottomTabBar>(R.id.tabsBar).getChildAt(2).performClick(); idle()
        tapRow(main, code)
        return main.waitForTop()
    }
}
