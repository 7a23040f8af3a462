/*
 * Settings screen that shows the installed app version and offers two exits. Logging out clears
 * the stored authorization records locally and returns to login. Account cancellation asks the
 * server for a page address and opens it in an in-app web view.
 */
package com.galtanor.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.app.ui.LoginActivity
import com.galtanor.golib.utils.ApkUtils

class SettingsFragment : JHBaseFragment() {

    companion object {
        fun newInstance() = SettingsFragment().apply { arguments = Bundle() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)

        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener { _mActivity.onBackPressed() }

        view.findViewById<TextView>(R.id.tvCurrentVersion).text = ApkUtils.getAppVersionName(context)

        view.findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            // The work runs inside the callback given to alert, so nothing is deleted unless that
            // callback is invoked.
            alert {
                App.daoSession.authroizeDao.deleteAll()
                // Opens login and finishes the current activity only if the table is empty after
                // deletion; otherwise the screen stays.
                if (App.daoSession.authroizeDao.loadAll().size == 0) {
                    startActivity(Intent(context, LoginActivity::class.java))
                    activity?.finish()
                }
            }
        }

        view.findViewById<TextView>(R.id.tvLogOff).setOnClickListener {
            upJsonRequest<String, Any>("PubUser/LogOff", Any(), object : TypeToken<JhResponse<String>>() {}.type) { response ->
                var fragment = WebViewFragment.newInstance()
                fragment.configure(WebViewConfig().also {
                    it.title = "注销账号"
                    // The String returned by LogOff becomes the URL loaded by the web view titled
                    // 注销账号.
                    it.url = response.body().data!!
                })
                // The web view is opened as a sibling fragment through startBrotherFragment.
                startBrotherFragment(fragment)
            }
        }


        return attachToSwipeBack(view)
    }

}
