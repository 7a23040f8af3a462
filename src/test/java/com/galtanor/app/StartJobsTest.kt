/*
 * Covers app start-up: the Application's setup, the splash screen's routing to login or main, the
 * update dialog with its download and install, the device token upload, push notification clicks,
 * and a stored login the server rejects. The update and expiry tests swap OkGo's shared
 * OkHttpClient for one with an interceptor that fails, holds or rewrites responses. They restore
 * the original afterwards, since every request in the app goes through that client.
 * Backend.minVersion = 2 makes the backend offer an update, and the permissions in
 * PermissionManager.SYS_PERMS are granted first so the splash shows the dialog.
 */
package com.galtanor.app

import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import com.galtanor.app.ui.LoginActivity
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.SplashActivity
import com.galtanor.app.ui.WebActivity
import com.galtanor.app.entity.Authroize
import com.lzy.okgo.OkGo
import com.umeng.message.entity.UMessage
import com.galtanor.backend.Backend
import com.galtanor.golib.utils.PermissionManager
import com.github.lzyzsd.circleprogress.CircleProgress
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CountDownLatch
import okhttp3.Response

/** J1 start, J2 splash, J3 update, J8 device token, J9 push click, J10 session expiry. */
class StartJobsTest : AppTest() {

    @Test
    fun appStartsItsWholeChain() {
        // Once start-up settles, the test expects no toast, a push click handler, an object from
        // getWXApi and an empty login table.
        idle()
        assertNull(lastToast())
        assertNotNull(PushAgent.getInstance(App.instance).notificationClickHandler)
        assertNotNull(App.instance.getWXApi())
        assertEquals(0, App.daoSession.authroizeDao.loadAll().size)
    }

    @Test
    fun freshInstallGoesToLogin() {
        // A splash with no stored login finishes and starts LoginActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("splash to finish") { splash.isFinishing }
        assertStarted(splash, LoginActivity::class.java)
    }

    @Test
    fun storedLoginGoesToMainWithItsToken() {
        // storeLogin saves a login for the splash to find, and App.token must equal its returned
        // token afterwards.
        val token = storeLogin()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("splash to finish") { splash.isFinishing }
        assertStarted(splash, MainActivity::class.java)
        assertEquals(token, App.token)
        assertTrue(App.isLoginSuccess)
    }

    @Test
    fun oldVersionDownloadsAndInstallsTheUpdate() {
        Backend.minVersion = 2
        shadowOf(App.instance).grantPermissions(*PermissionManager.SYS_PERMS)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The splash stays open while the update dialog is up.
        assertFalse(splash.isFinishing)
        assertEquals("V1.0.2 新版本", dialog.findViewById<TextView>(com.galtanor.golib.R.id.dialog_title).text.toString())
        val ok = dialog.findViewById<Button>(com.galtanor.golib.R.id.btnOK)
        for (button in listOf(ok, dialog.findViewById<Button>(com.galtanor.golib.R.id.btnCancel))) { // laid out wider than their text
            // Each button's width must exceed its left and right padding plus the measured width
            // of its label.
            assertTrue(button.width > button.totalPaddingLeft + button.totalPaddingRight + button.paint.measureText(button.text.toString()))
        }
        // a failed download offers the retry
        val client = OkGo.getInstance().okHttpClient
        // The network interceptor rewrites every response to 404, so the download fails.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addNetworkInterceptor { it.proceed(it.request()).newBuilder().code(404).build() }.build())
        ok.performClick()
        waitFor("download error") { ok.text.toString() == "下载出错，点击重新下载" }
        // The original client is restored before the retry, so the second download succeeds.
        OkGo.getInstance().setOkHttpClient(client)
        ok.performClick()
        assertEquals("正在下载...", ok.text.toString())
        // The install is started for result. Peek checks for it without consuming it, and the next
        // line takes it.
        waitFor("install intent") { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val install = shadowOf(splash).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is shared through the FileProvider's root path, under the app data directory.
        assertEquals("content://com.galtanor.app.FileProvider/root" + App.instance.applicationInfo.dataDir + "/download/Go.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val apk = File(App.instance.applicationInfo.dataDir, "download/Go.apk")
        // An APK is a ZIP archive, so a complete file starts with the bytes PK.
        assertEquals("PK", String(apk.readBytes().copyOf(2)))
        // After the install starts, the progress reads 100 and the dialog is closed.
        assertEquals(100, dialog.findViewById<CircleProgress>(com.galtanor.golib.R.id.circle_progress).progress)
        assertFalse(dialog.isShowing)
    }

    /** The optional update: back and a rotation keep the dialog; Cancel after OK stops the download. */
    @Test
    fun updateDialogStaysUntilCancelWhichStopsTheDownload() {
        Backend.minVersion = 2
        shadowOf(App.instance).grantPermissions(*PermissionManager.SYS_PERMS)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog()
        // Back is sent as a down and up pair, as a real key press would be.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { first.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        idle()
        assertTrue(first.isShowing)
        splash.recreate()                                            // the screen turns
        // After recreate a new dialog instance must show, not the one from before the rotation.
        waitFor("update dialog again") { ShadowDialog.getLatestDialog().let { it != first && it.isShowing } }
        val dialog = ShadowDialog.getLatestDialog()
        val held = CountDownLatch(1)                                 // the download waits until Cancel is tapped
        val client = OkGo.getInstance().okHttpClient
        // The plain interceptor blocks each call on the latch, and the latch is only released
        // after Cancel, so the download cannot finish first.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor { held.await(); it.proceed(it.request()) }.build())
        dialog.findViewById<Button>(com.galtanor.golib.R.id.btnOK).performClick()
        dialog.findViewById<Button>(com.galtanor.golib.R.id.btnCancel).performClick()
        held.countDown()
        // Clients built with newBuilder share the original dispatcher, so its running count shows
        // when the blocked call has ended.
        waitFor("download to end") { client.dispatcher().runningCallsCount() == 0 }
        idle()
        OkGo.getInstance().setOkHttpClient(client)
        assertFalse(dialog.isShowing)
        // No install intent means the cancelled download was never installed.
        assertNull(shadowOf(splash.get()).peekNextStartedActivityForResult())
    }

    @Test
    fun deviceTokenIsUploaded() {
        idle() // the push registration that App started answers
        openMain()
        waitForToast("初始化数据成功！")
        // The token App received from push registration must be stored for the logged-in phone.
        assertEquals(App.deviceToken, Backend.deviceToken("13800000001"))
    }

    @Test
    fun pushClickOpensMainAndItsPage() {
        val handler = PushAgent.getInstance(App.instance).notificationClickHandler
        val app = shadowOf(App.instance)
        // Opening an empty message starts MainActivity.
        handler.openActivity(App.instance, UMessage())
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        handler.dealWithCustomAction(App.instance, UMessage())
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // A custom action without a URL starts only MainActivity and leaves nothing else queued.
        assertNull(app.nextStartedActivity)
        handler.dealWithCustomAction(App.instance, UMessage().apply { custom = "{\"url\":\"${Backend.baseUrl}pages/message/1\"}" })
        val web = app.nextStartedActivity // the latest first: the page over MainActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertEquals("${Backend.baseUrl}pages/message/1", web.getStringExtra("url"))
    }

    /** A stored login the server no longer knows; the 401 comes as the stand-in sends it, or changed by [answer]. */
    @Test
    fun expiredLoginGoesBackToLogin() {
        val answers = listOf<(Response) -> Response>(
            { it },                                                    // body code 401 and syscode header
            { it.newBuilder().removeHeader("syscode").build() },      // body code 401 only
            { if (it.header("syscode") == null) it else it.newBuilder().code(401).message("Unauthorized").build() }) // HTTP error + header
        for (answer in answers) {
            val client = OkGo.getInstance().okHttpClient
            OkGo.getInstance().setOkHttpClient(client.newBuilder().addNetworkInterceptor { answer(it.proceed(it.request())) }.build())
            // An expired token is stored directly so that the splash routes to MainActivity.
            App.daoSession.authroizeDao.insert(Authroize(null, "expired-token", 0, 101))
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor("splash to finish") { splash.isFinishing }
            // MainActivity is built from the intent the splash started, so its requests meet the
            // rewritten 401.
            val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
            waitFor("main to finish") { main.isFinishing }
            assertStarted(main, LoginActivity::class.java)
            assertEquals("登录时长过期，请重新登录!", lastToast())
            // After expiry the stored login is deleted, the token is empty and the login flag is
            // off.
            assertEquals(0, App.daoSession.authroizeDao.loadAll().size)
            assertEquals("", App.token)
            assertFalse(App.isLoginSuccess)
            // Each variant restores the original client before the next one installs its own.
            OkGo.getInstance().setOkHttpClient(client)
        }
    }
}
