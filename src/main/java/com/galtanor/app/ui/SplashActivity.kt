/*
 * Full-screen entry screen. It first restores a saved login from the local database into App, then
 * asks the server for version data. If the installed version is below the minimum, it shows an
 * update dialog and stays here. Otherwise it opens MainActivity or LoginActivity, depending on
 * App.isLoginSuccess, and finishes.
 */
package com.galtanor.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.JhResponse
import com.galtanor.golib.utils.ApkUtils
import com.galtanor.golib.widget.popup.dialog.Apk
import com.galtanor.golib.widget.popup.dialog.AutoUpdateDialog

class SplashActivity : JhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        // Must run before checkUpdate(), because the update response reads App.isLoginSuccess to
        // choose the next screen.
        isLogin()
        checkUpdate()
    }

    /**
     * 是否登录过
     */
    private fun isLogin(): Boolean {
        val authroizeList = App.daoSession.authroizeDao.loadAll()
        // Only exactly one stored record counts as logged in. With zero or several records, App's
        // fields are left unchanged.
        val isLogin = authroizeList.size == 1
        if (isLogin) {
            App.isLoginSuccess = true
            App.token = authroizeList[0].token
            App.userId = authroizeList[0].userId
        }
        return isLogin
    }


    /**
     * 检查更新
     */
    private fun checkUpdate() {
        // The request body is an empty Any().
        upJsonRequest<Apk, Any>("ApkVersion/ToUpdate", Any(), object : TypeToken<JhResponse<Apk>>() {}.type) {
            val apk = it.body().data
            val currentVersionCode = ApkUtils.getAppVersionCode(this)
            // For example, installed code 5 with minVersion 6 shows the dialog, while minVersion 5
            // goes on to navigation.
            if (currentVersionCode < apk!!.minVersion) {
                AutoUpdateDialog(this, apk).show()
            } else {
                if (App.isLoginSuccess) {
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                finish()
            }
        }

    }

}
