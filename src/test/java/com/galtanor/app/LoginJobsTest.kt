/*
 * Drives LoginActivity under Robolectric to check sending SMS codes, logging in, registering, the
 * order of the form's checks and the agreement page. Each test opens a fresh activity. sendCode
 * types a phone, taps the countdown view and reads the code back from Backend. submit then feeds
 * that code in and checks the stored Authroize row and App's login state. staleRows seeds two rows
 * first, so submit's one-row assertion shows that login replaced them.
 */
package com.galtanor.app

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import com.galtanor.app.ui.LoginActivity
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.WebActivity
import com.galtanor.app.entity.Authroize
import com.galtanor.backend.Backend
import com.galtanor.golib.widget.timer.CountDownTimerView
import com.lzy.okgo.OkGo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J4 SMS code, J5 login, J6 register, J7 agreement page. */
class LoginJobsTest : AppTest() {

    /**
     * setup() takes the activity through create, start and resume, so its views exist when get()
     * returns it.
     */
    private fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Sends the code and returns what the backend sent to [phone]. */
    private fun LoginActivity.sendCode(phone: String): String {
        type(R.id.etPhone, phone)
        click(this, R.id.cdtSendMsg)
        // Right after the tap the countdown must show 60 seconds and be disabled, so it cannot be
        // tapped twice.
        assertEquals("60 秒", view<CountDownTimerView>(R.id.cdtSendMsg).text.toString())
        assertFalse(view<CountDownTimerView>(R.id.cdtSendMsg).isEnabled)
        // The toast masks the phone: for an 11-digit number, the first 3 digits, four stars, then
        // the last 4 digits.
        waitForToast("验证码已发送至 ${phone.take(3)}****${phone.takeLast(4)}，10分钟内有效")
        // The !! fails the test if the backend recorded no code for this phone.
        return Backend.lastSmsCode(phone)!!
    }

    private fun LoginActivity.submit(code: String) {
        // The box is ticked first because the login button checks the agreement before the code.
        view<CheckBox>(R.id.cbProtocol).isChecked = true
        type(R.id.etVerify, code)
        click(this, R.id.btnLogin)
        waitFor("login screen to finish") { isFinishing }
        assertStarted(this, MainActivity::class.java)
        // Exactly one row must remain, and it must hold App's token and user id; with staleRows'
        // two rows seeded first, a count of one shows login did not just add a row.
        val rows = App.daoSession.authroizeDao.loadAll()
        assertEquals(1, rows.size)
        assertEquals(App.token, rows[0].token)
        assertEquals(App.userId, rows[0].userId)
        assertTrue(App.isLoginSuccess)
    }

    /**
     * Inserts two Authroize rows with a null id and the tokens stale0 and stale1.
     */
    private fun staleRows() = repeat(2) { App.daoSession.authroizeDao.insert(Authroize(null, "stale$it", 1, 9)) }

    @Test
    fun loginWithSmsCodeReachesMain() {
        staleRows()
        val login = openLogin()
        login.submit(login.sendCode("13800138000"))
        // The seeded account's user id must now be in App.
        assertEquals(101, App.userId)
    }

    @Test
    fun registerWithSmsCodeReachesMain() {
        staleRows()
        val login = openLogin()
        // Tapping tvTip switches the screen to registration mode, which changes the button and tip
        // texts.
        click(login, R.id.tvTip)
        assertEquals("注册", login.view<Button>(R.id.btnLogin).text.toString())
        assertEquals("已有账号？去登录", login.view<TextView>(R.id.tvTip).text.toString())
        login.submit(login.sendCode("13900000001"))
        // For a new phone, App's token must be the one Backend issued on registration.
        assertEquals(Backend.tokenFor("13900000001"), App.token)
    }

    @Test
    fun smsCodeNeedsAPhoneAndResetsOnRefusal() {
        val login = openLogin()
        val timer = login.view<CountDownTimerView>(R.id.cdtSendMsg)
        // An empty phone is refused before any request: there is an error toast and the label
        // keeps its initial text.
        click(login, R.id.cdtSendMsg)
        assertEquals("手机号码不能为空", lastToast())
        assertEquals("获取验证码", timer.text.toString())
        // sendType 1: login codes go only to registered phones
        login.type(R.id.etPhone, "13900000002")
        click(login, R.id.cdtSendMsg)
        waitForToast("该手机号未注册，请先注册")
        // The countdown was created and then reset by the refusal: the label is back, the view is
        // enabled again and no code was recorded.
        assertNotNull("the countdown ran", timer.timer)
        assertEquals("获取验证码", timer.text.toString())
        assertTrue(timer.isEnabled)
        assertNull(Backend.lastSmsCode("13900000002"))

        // Keeps the current OkGo client and installs a copy whose network interceptor rewrites
        // every response status to 500.
        val client = OkGo.getInstance().okHttpClient          // the server fails: the countdown stops too
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addNetworkInterceptor { it.proceed(it.request()).newBuilder().code(500).build() }.build())
        click(login, R.id.cdtSendMsg)
        waitForToast("返回数据response.body()为null！")
        // The original client is put back at once so that later requests behave normally.
        OkGo.getInstance().setOkHttpClient(client)
        assertEquals("获取验证码", timer.text.toString())
        assertTrue(timer.isEnabled)
    }

    @Test
    fun loginChecksAgreementThenCodeThenServer() {
        val login = openLogin()
        login.type(R.id.etPhone, "13800138000")
        // The checks run in this order: the agreement box, then an empty code, then the server
        // refusing a code that was never requested.
        click(login, R.id.btnLogin)
        assertEquals("你还未同意《用户协议》", lastToast())
        login.view<CheckBox>(R.id.cbProtocol).isChecked = true
        click(login, R.id.btnLogin)
        assertEquals("验证码不能为空", lastToast())
        login.type(R.id.etVerify, "123456")
        click(login, R.id.btnLogin)
        waitForToast("请先获取验证码")
        // After all three refusals the screen stays open, nothing is stored and App is not logged
        // in.
        assertFalse(login.isFinishing)
        assertEquals(0, App.daoSession.authroizeDao.loadAll().size)
        assertFalse(App.isLoginSuccess)
    }

    @Test
    fun agreementPageFollowsTheMode() {
        val login = openLogin()
        click(login, R.id.tvAgree)
        // The URL in the url extra depends on the mode; tvTip switches the mode before the second
        // tap.
        val intent = nextStarted(login)!!
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://app.cargo-portal.example:8003/html/LoginAgree.html", intent.getStringExtra("url"))
        click(login, R.id.tvTip)
        click(login, R.id.tvAgree)
        val register = nextStarted(login)!!
        assertEquals("https://app.cargo-portal.example:8003/html/RegisterAgree.html", register.getStringExtra("url"))
        // Starts WebActivity with the same intent and checks that its WebView loads that extra.
        val web = Robolectric.buildActivity(WebActivity::class.java, register).setup().get()
        assertEquals(register.getStringExtra("url"), shadowOf(web.view<WebView>(R.id.webView)).lastLoadedUrl)
        // Tapping the title closes the page.
        click(web, R.id.tvTitle)
        assertTrue(web.isFinishing)
    }
}
