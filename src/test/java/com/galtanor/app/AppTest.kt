package com.galtanor.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.galtanor.app.entity.Authroize
import com.galtanor.app.ui.MainActivity
import com.galtanor.backend.Backend
import me.yokeyword.fragmentation.SupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the job tests: the app under Robolectric against the backend stand-in, which the URL
 * settings point at before the app's classes read them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun pointAppAtBackend() {
            Backend.start()
            System.setProperty("app.http.url", Backend.apiUrl)
            System.setProperty("go.base.url", Backend.baseUrl)
            System.setProperty("config.base.url", Backend.baseUrl)
            System.setProperty("request.base.url", Backend.baseUrl)
            System.setProperty("example.upload.url", Backend.baseUrl + "upload")
            System.setProperty("example.download.url", Backend.baseUrl + "download/demo.apk")
        }
    }

    @Before
    fun freshState() {
        Backend.reset()
        App.token = ""
        App.userId = 0
        App.driver = null
        App.deviceToken = ""
        App.isLoginSuccess = false
        App.isEditingCarState = false
    }

    /**
     * Waits, without handling their answers, until no request is under way: after each test, so that the next one's
     * reset of the backend does not refuse the login of requests still on their way.
     */
    @After
    fun waitForRequestsToEnd() {
        val calls = com.lzy.okgo.OkGo.getInstance().okHttpClient.dispatcher()
        val end = System.currentTimeMillis() + 15000
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    /** Runs the main looper until [condition] holds, while the HTTP calls go on in the background. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(15)
        }
        fail("timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun waitForToast(text: String) = waitFor("toast \"$text\"") { lastToast() == text }

    /** Registers a driver with the backend and stores its login as LoginActivity does. */
    fun storeLogin(phone: String = "13800000001"): String {
        val token = Backend.registerDriver(phone)
        App.daoSession.authroizeDao.deleteAll()
        App.daoSession.authroizeDao.insert(Authroize(null, token, 7200, 1))
        return token
    }

    /** Logs in and opens MainActivity with MainFragment's first tab shown. */
    fun openMain(phone: String = "13800000001"): MainActivity {
        val token = storeLogin(phone)
        App.token = token
        App.isLoginSuccess = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("device token upload") { Backend.deviceToken(phone) != "" } // the token App's push registration made
        settle()
        return main
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** The screen on top of the activity's fragment stack (not the fragments libraries such as Glide add). */
    fun FragmentActivity.top(): Fragment = supportFragmentManager.fragments.last { it is SupportFragment && it.isAdded && !it.isHidden }

    inline fun <reified F : Fragment> FragmentActivity.waitForTop(): F {
        waitFor("${F::class.simpleName} on top") { top() is F && top().view != null }
        return top() as F
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun assertStarted(activity: Activity, cls: Class<*>) =
        assertEquals(cls.name, nextStarted(activity)?.component?.className)
}
