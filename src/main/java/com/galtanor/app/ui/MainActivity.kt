/*
 * Hosts the main screen: MainFragment is loaded as the root, and two receivers listen for in-app
 * broadcasts. The push receiver takes the device token and posts it to the "DeviceToken" endpoint.
 * The exit receiver sends the user back to LoginActivity. In onCreate the push receiver is
 * registered before the token broadcast is sent, and onDestroy unregisters both receivers.
 */
package com.galtanor.app.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.Push
import com.galtanor.app.ui.fragment.MainFragment
import com.tbruyelle.rxpermissions2.RxPermissions

import com.google.gson.reflect.TypeToken

class MainActivity : JhBaseActivity() {

    private var uploadDeviceTokenReceiver: UploadDeviceTokenReceiver? = null
    private var logOffExitReceiver: LogoffExitReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The root is loaded only when no MainFragment is found, so a recreated activity does not
        // add a second one.
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance())
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.galtanor.app.push")
        uploadDeviceTokenReceiver = UploadDeviceTokenReceiver()
        // Registration has to come before sendDeviceTokenBrocast, or the receiver would miss the
        // broadcast.
        registerAppReceiver(uploadDeviceTokenReceiver!!, intentFilter)
        sendDeviceTokenBrocast()

        val logOffFilter = IntentFilter().apply { addAction("com.galtanor.app.exit") }
        logOffExitReceiver = LogoffExitReceiver()
        registerAppReceiver(logOffExitReceiver!!, logOffFilter)

        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (!granted) {
                        toastError("权限申请失败")
                    }
                }
    }


    private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above, RECEIVER_NOT_EXPORTED stops other apps from delivering these
            // actions. Older versions register without the flag.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    private fun sendDeviceTokenBrocast() {
        // With an empty token nothing is broadcast, so no upload happens.
        if (App.deviceToken.isNotEmpty()) {
            val intent = Intent("com.galtanor.app.push")
            // Setting the package limits delivery to this app.
            intent.setPackage(packageName)
            intent.putExtra("DeviceToken", App.deviceToken)
            sendBroadcast(intent)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(uploadDeviceTokenReceiver)
        unregisterReceiver(logOffExitReceiver)
    }

    inner class UploadDeviceTokenReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent!!.run {
                val token = getStringExtra("DeviceToken")
                val requestEntity = Push(token)
                val type = object : TypeToken<JhResponse<Boolean>>() {}.type
                upJsonRequest("DeviceToken", requestEntity, type) {
                    // The success toast appears only when the server returns true.
                    if (it.body().data!!) {
                        toastSuccess("初始化数据成功！")
                    }
                }
            }
        }
    }

    inner class LogoffExitReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The fragment stack is cleared back to MainFragment, then LoginActivity opens and
            // this activity finishes.
            popTo(MainFragment::class.java, true)
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            finish()
        }
    }
}
