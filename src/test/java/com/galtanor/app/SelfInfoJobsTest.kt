/*
 * Drives the driver's personal-centre screens end to end through MainActivity and checks on-screen
 * text and toasts against the driver record stored by the backend. openSelfInfo is the shared
 * entry point. It opens main for a phone, taps the title bar's left icon and waits until the
 * account line is filled before any test reads the fragment. The seed phone's driver has orders in
 * transit, so its edit paths are refused. The 139 phones are drivers without such orders, and they
 * go through the edit flows. driver reads the saved record back, so the tests confirm what reached
 * the server and not only what the screen shows.
 */
package com.galtanor.app

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.fragment.BankCardFragment
import com.galtanor.app.ui.fragment.BaseInfoPreviewFragment
import com.galtanor.app.ui.fragment.DriverCardFragment
import com.galtanor.app.ui.fragment.ExceptionDeclareFragment
import com.galtanor.app.ui.fragment.HeaderInfoFragment
import com.galtanor.app.ui.fragment.IDCardFragment
import com.galtanor.app.ui.fragment.MainFragment
import com.galtanor.app.ui.fragment.MyCarFragment
import com.galtanor.app.ui.fragment.MyPayFragment
import com.galtanor.app.ui.fragment.MyRatingBarFragment
import com.galtanor.app.ui.fragment.PrivateMsgFragment
import com.galtanor.app.ui.fragment.SelfInfoFragment
import com.galtanor.app.ui.fragment.SettingsFragment
import com.galtanor.app.ui.fragment.UploadImgHelperFragment
import com.galtanor.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SelfInfoJobsTest : AppTest() {

    /**
     * Phone of the seeded driver whose name, phone, account and working state personalCentre
     * asserts. baseInfo reuses it where a completed profile and in-transit orders are needed.
     */
    private val seedPhone = "13800138000"

    /** MainActivity → title bar left icon → personal centre, once its profile is shown. */
    private fun openSelfInfo(phone: String): Pair<MainActivity, SelfInfoFragment> {
        val main = openMain(phone)
        main.view<View>(R.id.imgvLeftIco).performClick(); idle()
        val self = main.waitForTop<SelfInfoFragment>()
        // The fragment can be on top before its profile arrives, so the test waits for the account
        // prefix before any caller reads the views.
        waitFor("profile shown") { text(self.requireView(), R.id.tvAccount).startsWith("账号 JH") }
        return main to self
    }

    /**
     * Returns the current text of a TextView as a plain String, ready for assertEquals.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Replaces an EditText's content directly with setText, without key events.
     */
    private fun type(v: View, id: Int, s: String) = v.findViewById<EditText>(id).setText(s)
    /**
     * Reads the driver record for the phone from the backend and returns its data object, which is
     * the server-side state the tests assert against.
     */
    private fun driver(phone: String) = api(phone, "JHDriver/GetPage").getAsJsonObject("data")

    @Test
    fun personalCentre() {
        val (main, self) = openSelfInfo(seedPhone)
        val v = self.requireView()
        assertEquals("张建国", text(v, R.id.tvUserName))
        assertEquals("13800138000", text(v, R.id.tvPhone))
        assertEquals("账号 JH000101", text(v, R.id.tvAccount))
        // The seed driver starts on shift, so the first tap on the checkbox below turns work off.
        assertTrue(v.findViewById<CheckBox>(R.id.cbStartWork).isChecked)

        self.click(R.id.cbStartWork)
        waitForToast("已收工")
        // An isStart of false on the server proves the toggle was sent to the backend and did not
        // only change the checkbox.
        assertFalse(driver(seedPhone)["isStart"].asBoolean)
        self.click(R.id.rlHeader)                            // the seed driver has orders in transit
        waitForToast("你有运输中的订单，暂时不能修改信息")

        // Each pair maps a row id to the fragment class it must open. The loop taps the row, waits
        // for that class on top, settles, presses back and checks the same personal-centre
        // instance is showing again.
        for ((id, cls) in listOf(R.id.llBaseInfo to BaseInfoPreviewFragment::class.java, R.id.tvMyCar to MyCarFragment::class.java,
                R.id.tvException to ExceptionDeclareFragment::class.java, R.id.tvPrivateLetter to PrivateMsgFragment::class.java,
                R.id.tvMyPay to MyPayFragment::class.java, R.id.tvMyRatingBar to MyRatingBarFragment::class.java,
                R.id.tvSetting to SettingsFragment::class.java)) {
            self.click(id)
            waitFor("${cls.simpleName} opened") { main.top().javaClass == cls }
            // Lets the opened page finish its pending work before it is popped, so the back press
            // does not overlap its loading.
            settle()
            main.onBackPressed()
            // The identity check against self shows that back returns to the existing fragment
            // rather than a fresh one.
            waitFor("back to the personal centre") { main.top() == self }
        }
    }

    @Test
    fun editAccountAndAvatar() {
        // A driver without orders in transit, so tapping the header opens the edit form instead of
        // the refusal toast that the seed driver gets.
        val (main, self) = openSelfInfo("13900000001")
        self.click(R.id.rlHeader)
        val header = main.waitForTop<HeaderInfoFragment>()
        val form = header.requireView()
        assertEquals("13900000001", text(form, R.id.etPhone))

        // The avatar picker is the child fragment in fragHeader. Unlike the other pickers, no
        // tvUpload click follows, and the upload toast is awaited right after the pick.
        pickImage(main, header.childFragmentManager.findFragmentById(R.id.fragHeader)!!, tapId = null)
        waitForToast("上传成功")
        // A stored avatar path inside the backend's files area shows the image was saved on the
        // server.
        assertTrue(driver("13900000001").getAsJsonObject("img91")["fileSrc"].asString.contains("/files/"))

        // The refusals come in order: an empty code, then an empty name with a code typed, then a
        // wrong code after a real send, and finally the code the backend issued.
        header.click(R.id.tvOK)
        assertEquals("验证码不能为空", lastToast())
        type(form, R.id.etVerifyCode, "000000")
        header.click(R.id.tvOK)
        assertEquals("修改内容不能为空!", lastToast())        // a new driver has no name yet
        type(form, R.id.etUserName, "李师傅")
        type(form, R.id.etPhone, "13900000002")
        header.click(R.id.btnSendCode)
        waitFor("code sent to the new phone") { lastToast()?.startsWith("验证码已发送") == true }
        // The 000000 typed earlier does not match the code just sent to the new phone, so the
        // server rejects it.
        header.click(R.id.tvOK)
        waitForToast("验证码错误")
        // Backend.lastSmsCode returns the code issued to the new phone, so the form is submitted
        // with the real one.
        type(form, R.id.etVerifyCode, Backend.lastSmsCode("13900000002")!!)
        header.click(R.id.tvOK)
        waitForToast("修改成功")
        main.waitForTop<MainFragment>()

        // Reopens the personal centre to check that the saved name and the changed phone reached
        // the profile.
        main.view<View>(R.id.imgvLeftIco).performClick(); idle()
        val again = main.waitForTop<SelfInfoFragment>().requireView()
        waitFor("new name shown") { text(again, R.id.tvUserName) == "李师傅" }
        assertEquals("13900000002", text(again, R.id.tvPhone))
    }

    @Test
    fun baseInfo() {
        val (main, self) = openSelfInfo(seedPhone)
        self.click(R.id.llBaseInfo)
        val info = main.waitForTop<BaseInfoPreviewFragment>()
        // row finds the preview row by its title, and the ID number is the seed driver's stored
        // value.
        assertTrue(hasText(row(main, "身份证号"), "440305198503127716"))
        row(main, "手机号").findViewById<View>(R.id.tvConent).performClick()
        // Tapping the phone row starts a dial intent for that number rather than placing a call,
        // and nextStarted returns it for inspection.
        val dial = nextStarted(main)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800138000", dial.data.toString())

        info.click(R.id.tvEdit)
        waitForToast("你有运输中的订单，暂时不能修改信息")
        // The preview stays on top because the in-transit refusal keeps the edit flow from
        // opening.
        assertEquals(info, main.top())
    }

    @Test
    fun credentialsInThreeSteps() {
        val phone = "13900000003"
        val (main, self) = openSelfInfo(phone)
        self.click(R.id.llBaseInfo)
        main.waitForTop<BaseInfoPreviewFragment>().click(R.id.tvEdit)

        // Step one uploads three ID photos, each one picked, uploaded and confirmed before the
        // next picker.
        val id = main.waitForTop<IDCardFragment>()
        for (p in listOf(R.id.fragPicker1, R.id.fragPicker2, R.id.fragPicker3)) {
            val picker = id.childFragmentManager.findFragmentById(p) as UploadImgHelperFragment
            pickImage(main, picker)
            picker.click(R.id.tvUpload)
            waitFor("upload") { picker.isUploadSuccess() }
        }
        type(id.requireView(), R.id.etName, "王强")
        id.click(R.id.btnNextStep)
        // With a name but no ID number the check is local. The ten-digit number then fails the
        // format check after a round trip, and only the eighteen-digit number passes.
        assertEquals("请填写身份证号码", lastToast())
        type(id.requireView(), R.id.etIDNo, "1101051990")
        id.click(R.id.btnNextStep)
        waitForToast("身份证号码格式不正确")
        type(id.requireView(), R.id.etIDNo, "110105199001011234")
        App.driver = null                                    // as in a new process: no driver kept in memory
        id.click(R.id.btnNextStep)

        // Step two refuses to continue until both licence photos, the licence type and the years
        // of driving are filled.
        val card = main.waitForTop<DriverCardFragment>()
        card.click(R.id.btnNextStep)
        assertEquals("请填写完整信息", lastToast())
        for (p in listOf(R.id.fragDriverCard1, R.id.fragDriverCard2)) {
            val picker = card.childFragmentManager.findFragmentById(p) as UploadImgHelperFragment
            pickImage(main, picker)
            picker.click(R.id.tvUpload)
            waitFor("upload") { picker.isUploadSuccess() }
        }
        type(card.requireView(), R.id.etDrivingType, "B2")
        type(card.requireView(), R.id.etDrivingAge, "8")
        card.click(R.id.btnNextStep)

        val bank = main.waitForTop<BankCardFragment>()
        val picker = bank.childFragmentManager.findFragmentById(R.id.fragBankCard) as UploadImgHelperFragment
        pickImage(main, picker)
        picker.click(R.id.tvUpload)
        waitFor("upload") { picker.isUploadSuccess() }
        // tvWhichBank opens the bank list, and tapRow with no activity picks the row by its text.
        bank.click(R.id.tvWhichBank)
        tapRow(null, "中国银行")
        type(bank.requireView(), R.id.etBankCode, "6216610200016587010")
        bank.click(R.id.btnNextStep)
        waitForToast("保存信息成功")
        main.waitForTop<MainFragment>()

        main.view<View>(R.id.imgvLeftIco).performClick(); idle()
        val again = main.waitForTop<SelfInfoFragment>()
        waitFor("saved name shown") { text(again.requireView(), R.id.tvUserName) == "王强" }
        again.click(R.id.llBaseInfo)
        val info = main.waitForTop<BaseInfoPreviewFragment>()
        // Each title is paired with what the preview must show after saving. Photo rows are
        // checked for their link text rather than the image.
        for ((title, value) in listOf("身份证号" to "110105199001011234", "身份证正面" to "查看", "手持身份证" to "查看",
                "准驾车型" to "B2", "驾龄" to "8年", "驾驶证副页" to "查看", "开户银行" to "中国银行",
                "银行卡号" to "6216610200016587010", "银行卡" to "查看", "资料状态" to "已完善"))
            // Title and value form the assertion message, so a failure names the row that differs.
            assertTrue("$title: $value", hasText(row(main, title), value))

        info.click(R.id.tvEdit)                              // the saved photos come back, and need no new upload
        val edit = main.waitForTop<IDCardFragment>()
        // The edit form comes back prefilled from the saved record.
        assertEquals("110105199001011234", text(edit.requireView(), R.id.etIDNo))
        (edit.childFragmentManager.findFragmentById(R.id.fragPicker1) as UploadImgHelperFragment).click(R.id.tvUpload)
        assertEquals("你没有修改照片信息，无需重复上传!", lastToast())
    }
}
