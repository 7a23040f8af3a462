package com.galtanor.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.galtanor.app.ui.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the app in its host. Robolectric launches SplashActivity against the
 * backend stand-in, then follows each screen the app starts, writing a screenshot of each one to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val screens = File("screens").apply { mkdirs() }
        while (true) {
            val current = activity
            // A screen either starts the next one or stays; the permission request has no component.
            var next: Intent? = null
            try {
                waitFor("${current.javaClass.simpleName} to open another screen", 3000) { nextScreen(current).also { next = it } != null }
            } catch (stays: AssertionError) {
            }
            screenshot(current, File(screens, "${current.javaClass.simpleName}.png"))
            val intent = next ?: break
            println("[start] ${current.javaClass.simpleName} -> ${intent.component!!.className}")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        }
    }

    private fun nextScreen(activity: Activity): Intent? {
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: return null
            if (intent.component != null) return intent
        }
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] screenshot ${file.absolutePath}")
    }
}
