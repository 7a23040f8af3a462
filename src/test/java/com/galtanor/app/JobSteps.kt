package com.galtanor.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galtanor.backend.Backend
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

// User steps shared by the job tests.

/** Taps the picker's image, then answers PictureSelector's gallery with a small PNG, as the user's pick. */
fun AppTest.pickImage(activity: FragmentActivity, picker: Fragment, tapId: Int? = R.id.imgvPhoto, bytes: ByteArray = PNG) {
    ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", 0L) // a tap, not PictureSelector's double tap
    (if (tapId == null) picker.requireView() else picker.requireView().findViewById<View>(tapId)).performClick()
    idle()
    val started = shadowOf(activity).nextStartedActivityForResult
    val file = File.createTempFile("pick", ".png").apply { deleteOnExit(); writeBytes(bytes) }
    val media = LocalMedia().apply { path = file.absolutePath; mimeType = "image/png" }
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
    idle()
}

/** Waits until no request is under way and its answer has been handled, as a user who looks at the loaded screen. */
fun AppTest.settle() {
    val calls = com.lzy.okgo.OkGo.getInstance().okHttpClient.dispatcher()
    waitFor("requests to finish") { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
    idle()
}

/** Holds the backend's answers to [path] back while [block] runs, as on a slow network; they come after it, together. */
fun AppTest.slowNetwork(path: String = "/", block: () -> Unit) {
    val okGo = com.lzy.okgo.OkGo.getInstance()
    val client = okGo.okHttpClient
    val gate = java.util.concurrent.CountDownLatch(1)
    okGo.setOkHttpClient(client.newBuilder().addNetworkInterceptor {
        if (it.request().url().encodedPath().contains(path)) gate.await()
        it.proceed(it.request())
    }.build())
    try { block() } finally { okGo.setOkHttpClient(client); gate.countDown(); waitForRequestsToEnd() }
}

/** The JSON bodies the app posts to [path] while [block] runs. */
fun AppTest.postedTo(path: String, block: () -> Unit): List<String> {
    val okGo = com.lzy.okgo.OkGo.getInstance()
    val client = okGo.okHttpClient
    val bodies = java.util.Collections.synchronizedList(ArrayList<String>())
    okGo.setOkHttpClient(client.newBuilder().addNetworkInterceptor {
        if (it.request().url().encodedPath().endsWith(path)) bodies += okio.Buffer().also { b -> it.request().body()!!.writeTo(b) }.readUtf8()
        it.proceed(it.request())
    }.build())
    try { block() } finally { okGo.setOkHttpClient(client) }
    return bodies
}

/** Presses OK on the confirmation dialog shown last. */
fun AppTest.confirm() {
    ShadowDialog.getLatestDialog().findViewById<Button>(com.galtanor.golib.R.id.btnOK).performClick()
    idle()
}

/** The shown list row that has [text] (in the activity, or in the dialog shown last), once the list has it. */
fun AppTest.row(activity: Activity?, text: String): View {
    var row: View? = null
    waitFor("a row with $text") {
        val window = activity?.window ?: ShadowDialog.getLatestDialog()?.window ?: return@waitFor false
        row = lists(window.decorView).filter { it.isShown }.firstNotNullOfOrNull { rv ->
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
            (0 until (rv.adapter?.itemCount ?: 0)).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
                .let { rows -> rows.firstOrNull { hasText(it, text, exact = true) } ?: rows.firstOrNull { hasText(it, text) } }
        }
        row != null
    }
    return row!!
}

fun AppTest.tapRow(activity: Activity?, text: String) {
    row(activity, text).performClick()
    idle()
}

/** What the backend answers [path] for the driver with [phone] (a look at the server's state, as another client). */
fun api(phone: String, path: String, body: String = "{}"): com.google.gson.JsonObject {
    val c = java.net.URL(Backend.apiUrl + path).openConnection() as java.net.HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.setRequestProperty("Authorization", "Bearer " + Backend.tokenFor(phone))
    c.outputStream.use { it.write(body.toByteArray()) }
    return com.google.gson.JsonParser.parseString(c.inputStream.use { String(it.readBytes()) }).asJsonObject
}

private fun lists(v: View): List<RecyclerView> =
    (if (v is RecyclerView) listOf(v) else emptyList()) +
        (if (v is ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList())

fun hasText(v: View, text: String, exact: Boolean = false): Boolean = when (v) {
    is TextView -> if (exact) v.text.toString() == text else v.text.toString().contains(text)
    is ViewGroup -> (0 until v.childCount).any { hasText(v.getChildAt(it), text, exact) }
    else -> false
}

private val PNG = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
