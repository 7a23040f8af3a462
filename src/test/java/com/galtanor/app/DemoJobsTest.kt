/*
 * Checks the scan screen, the demo screens, the Go request library and the runtime permission flow
 * under Robolectric. Started activities are not run for real: the caller's shadow hands back the
 * intent and request code, and the test either builds the target itself or answers with
 * receiveResult. Toasts, dialogs and popups are read from Robolectric's shadows. Tests that need a
 * login start from openMain, and the others build their activity directly.
 */
package com.galtanor.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.galtanor.app.ui.ExampleActivity
import com.galtanor.app.ui.JhBaseActivity
import com.galtanor.backend.Backend
import com.galtanor.golib.Go
import com.galtanor.golib.net.http.cache.policy.CachePolicy
import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.model.Response
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.galtanor.golib.ui.ScanActivity
import com.galtanor.golib.utils.PermissionManager
import com.galtanor.golib.widget.smarttab.BottomTabBar
import com.galtanor.golib.widget.smarttab.HorizontalTab
import com.galtanor.golib.widget.titlebar.TitleBar
import com.luck.picture.lib.PictureSelectorActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import com.luck.picture.lib.tools.DoubleUtils
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import java.io.File
import java.time.Duration

/** J45 scan, J46 the demo screens, J47 runtime permissions. */
class DemoJobsTest : AppTest() {

    @Test
    fun scanHandsItsCodeBackToTheCaller() {
        val main = openMain()
        val heard = ArrayList<String>()
        main.openScanActivity(object : JhBaseActivity.OnScanResultListener {
            override fun onSuccess(code: String) { heard += code }
        })
        // ScanActivity is requested with request code 200, and the test builds it from that same
        // intent.
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, asked.intent.component!!.className)
        assertEquals(200, asked.requestCode)

        val scan = Robolectric.buildActivity(ScanActivity::class.java, asked.intent).setup().get()
        val view = scan.findViewById<ZXingView>(R.id.scanView)
        view.setAmbientBrightness(true)                 // too dark: the tip and the flashlight button show
        assertTrue(view.scanBoxView.tipText.endsWith("\n环境过暗,请打开闪光灯"))
        val light = scan.findViewById<TextView>(R.id.tvFlashligt)
        // The button toggles the light, and its text names the next action: 关闭闪光灯 once the light
        // is on.
        light.performClick()
        assertTrue(view.isFlashlightOpen)
        assertEquals("关闭闪光灯", light.text.toString())
        // Setting the brightness back to false removes the low-light line from the tip.
        view.setAmbientBrightness(false)
        assertFalse(view.scanBoxView.tipText.contains("环境过暗"))

        view.handleResult("JH-ORDER-42")
        // handleResult sets RESULT_OK and finishes; receiveResult then delivers that result to
        // main under the original request.
        assertTrue(scan.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        shadowOf(main).receiveResult(asked.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("JH-ORDER-42", lastToast())
        assertEquals(listOf("JH-ORDER-42"), heard)

        // A cancelled result toasts 扫描出错 and does not reach the listener again, so heard keeps one
        // code.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals("扫描出错", lastToast())
        assertEquals(1, heard.size)
    }

    @Test
    fun exampleScreenUploadsAndDownloadsThroughGo() {
        val example = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val upload = example.findViewById<Button>(R.id.btnUpload)
        upload.performClick()
        // Waits on the button's own text, which the demo replaces with the server's answer.
        waitFor("upload answer") { upload.text.startsWith("未收到文件") }   // the demo posts no file

        val download = example.findViewById<Button>(R.id.btnDownload)
        // Any earlier file is deleted, so a non-empty length proves that this download wrote it.
        val file = File(Go.instance.getDownloadFileDir(), "Go.apk").apply { delete() }
        download.performClick()
        waitFor("download") { download.text == "下载完成" }
        assertTrue(file.length() > 0)
        // Progress is written to the upload button as done/total, for example 5120/5120 at the
        // end. The destructuring throws if the text has no slash.
        val (done, total) = upload.text.split("/")        // the last progress: all of it
        assertEquals(total, done)
        file.delete()
    }

    @Test
    fun goRequestsRunTheirOwnPolicyReportBuildErrorsAndRunWithoutCallback() {
        var ran = false
        // A custom CachePolicy takes over the request: execute calls its requestAsync, and ran is
        // already true when execute returns.
        Go.get<String>(Backend.baseUrl).cachePolicy(object : CachePolicy<String> {
            override fun requestAsync(callback: Callback<String>) { ran = true }
            override fun onSuccess(success: Response<String>) {}
            override fun onError(error: Response<String>) {}
        }).execute(object : Callback<String> { override fun onSuccess(response: Response<String>) {} })
        assertTrue(ran)

        val heard = ArrayList<String>()
        // An unparsable address fails while the request is built. After idle runs the main looper,
        // the callback has heard error and then finish, and never success.
        Go.get<String>("no address").execute(object : Callback<String> {
            override fun onSuccess(response: Response<String>) { heard += "success" }
            override fun onError(response: Response<String>) { heard += "error" }
            override fun onFinish() { heard += "finish" }
        })
        idle()
        assertEquals(listOf("error", "finish"), heard)

        // Without a callback, execute runs the call at once and returns the response, which use
        // closes after the status check.
        Go.post<String>(Backend.apiUrl + "ApkVersion/ToUpdate").params("from", "demo").execute().use { assertEquals(200, it.code()) }
    }

    @Test
    fun exampleScreenOpensTheGalleryPopupDialogAndTitleBar() {
        val example = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L)  // PictureSelector drops taps within 800 ms
        example.findViewById<TextView>(R.id.tv).performClick()
        val gallery = shadowOf(example).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, gallery.intent.component!!.className)
        // 188 is the request code the gallery opens with. putIntentResult builds the intent
        // PictureSelector would return, holding one LocalMedia.
        assertEquals(188, gallery.requestCode)
        shadowOf(example).receiveResult(gallery.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = "/sdcard/DCIM/truck.png" })))
        assertEquals("/sdcard/DCIM/truck.png", example.imgPath)

        example.findViewById<Button>(R.id.btnPop).performClick()
        // The popup is found through the application shadow's latest PopupWindow, not through the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_like).performClick()
        assertEquals("赞一个", lastToast())

        example.findViewById<Button>(R.id.btnDlg).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("有新的版本了", shadowOf(dialog).message.toString())
        // The negative button runs the GoDialog listener. That listener toasts and must dismiss
        // the dialog itself, because bound listeners replace AlertDialog's own closing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("点了OK", lastToast())
        assertFalse(dialog.isShowing)

        val titleBar = example.findViewById<TitleBar>(R.id.titleBar)
        (titleBar.getChildAt(0) as TextView).performClick()  // 返回
        // Child 0 of TitleBar is its left text, and its tap ends with the activity finishing.
        assertTrue(example.isFinishing)
    }

    @Test
    fun animScreenCountsToFourHundred() {
        val anim = Robolectric.buildActivity(AnimActivity::class.java).setup().get()
        // idleFor advances the looper clock 1100 ms, past the point where the count must read 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("400", anim.findViewById<TextView>(R.id.tv).text.toString())
    }

    @Test
    fun progressBarScreenShowsTheFourTabs() {
        val screen = Robolectric.buildActivity(ProgressBarActivity::class.java).setup().get()
        val bar = screen.findViewById<BottomTabBar>(R.id.tabsBar)
        assertEquals(listOf("空车发布", "货源信息", "我的订单", "我的收益"), bar.tabs.map { it.tvTitle.text.toString() })
        assertTrue(bar.tabs[0].isSelected)
        assertEquals(android.view.View.GONE, bar.tabs[2].tvRedDot.visibility)
        bar.tabs[3].performClick()
        assertTrue(bar.tabs[3].isSelected)
        assertFalse(bar.tabs[0].isSelected)
        // After the tap, only tab 3 is selected, and its title takes the bar's selColor.
        assertEquals(bar.selColor, bar.tabs[3].tvTitle.currentTextColor)
    }

    @Test
    fun tabsScreenMovesThePagerWithItsTabs() {
        val screen = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
        val tabs = screen.findViewById<HorizontalTab>(R.id.tabs)
        val pager = screen.findViewById<ViewPager>(R.id.vp)
        // The first child of HorizontalTab is the strip holding one view per tab; each tab's title
        // is that view's first child.
        val strip = tabs.getChildAt(0) as android.view.ViewGroup
        assertEquals(4, strip.childCount)
        strip.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        val title = { i: Int -> (strip.getChildAt(i) as android.view.ViewGroup).getChildAt(0) as TextView }
        assertEquals("联系人", title(2).text.toString())
        // Only the selected tab's title takes colorPrimary; tab 0 falls back to grey.
        assertEquals(screen.getColor(R.color.colorPrimary), title(2).currentTextColor)
        assertEquals(android.graphics.Color.GRAY, title(0).currentTextColor)
    }

    @Test
    fun baseActivityAsksForStorageAndAnswersTheOutcome() {
        val perms = PermissionManager.SYS_PERMS
        val screen = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
        // Setup alone asks for storage, with request code 110.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(110, asked.requestCode)
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        // Consumes the intent for the system permission screen, so later nextStarted calls see
        // only what the result handling starts.
        nextStarted(screen)                             // the system's permission screen
        val denied = IntArray(perms.size) { PackageManager.PERMISSION_DENIED }

        // While the rationale is still shown, a denial only toasts and starts nothing.
        perms.forEach { shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        screen.onRequestPermissionsResult(110, perms, denied)
        assertEquals("权限申请失败!", lastToast())
        assertNull(nextStarted(screen))

        perms.forEach { shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        screen.onRequestPermissionsResult(110, perms, denied)  // "don't ask again": the settings dialog opens
        assertStarted(screen, AppSettingsDialogHolderActivity::class.java)

        // The next screen's check sees the permissions granted on the application, so that screen
        // makes no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        screen.onRequestPermissionsResult(110, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals("获取权限成功!", lastToast())
        val again = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
        assertNull(shadowOf(again).lastRequestedPermission)  // already held: not asked again
    }

    @Test
    fun mainScreenToastsWhenStorageIsRefused() {
        val main = openMain()
        // The request is read back from the shadow and answered under its own code, denying both
        // permissions.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            asked.requestedPermissions.toList())
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(2) { PackageManager.PERMISSION_DENIED })
        idle()
        // showedToast searches every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("权限申请失败"))
    }
}
