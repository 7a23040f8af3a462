package com.galtanor.app

import com.galtanor.app.ui.LoginActivity
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {

    @Test
    fun freshInstallGoesToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("splash to finish") { splash.isFinishing }
        assertStarted(splash, LoginActivity::class.java)
    }

    @Test
    fun storedLoginGoesToMain() {
        storeLogin()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("splash to finish") { splash.isFinishing }
        assertStarted(splash, MainActivity::class.java)
    }
}
