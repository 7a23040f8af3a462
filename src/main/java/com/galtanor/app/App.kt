/*
 * Sets up process-wide state when the application starts: fragment navigation, the WX API, the Go
 * library, the local database session and push registration. The companion object holds the single
 * App instance and session values (token, user id, driver, device token, flags) that other screens
 * read and write. daoSession and getWXApi throw NullPointerException until onCreate has run initDB
 * and initWXPay. Push clicks and registration results come back through this application context
 * as activity starts and a broadcast.
 */
package com.galtanor.app

import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.galtanor.app.db.DaoMaster
import com.galtanor.app.db.DaoSession
import com.galtanor.app.entity.Driver
import com.galtanor.app.entity.PushUrl
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.WebActivity
import com.galtanor.golib.Go
import com.galtanor.golib.GoApplication
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

import es.dmoral.toasty.Toasty

import kotlin.properties.Delegates

import me.yokeyword.fragmentation.Fragmentation

class App : GoApplication() {
    companion object {
        val DB_NAME = "db_JH_Express"
        /**
         * Throws NullPointerException if it is read before initDB has run.
         */
        val daoSession: DaoSession
            get() = instance.daoSession ?: throw NullPointerException()
        /**
         * The notNull delegate throws IllegalStateException if this is read before onCreate
         * assigns it.
         */
        var instance: App by Delegates.notNull()
        var token = ""
        var userId = 0
        var driver: Driver? = null
        var deviceToken = ""
        var isLoginSuccess = false
        var isEditingCarState = false
    }

    private var daoSession: DaoSession? = null
    private var api: IWXAPI? = null
    override fun onCreate() {
        super.onCreate()
        App.instance = this
        Fragmentation.builder()
                .stackViewMode(Fragmentation.NONE)
                .debug(false)
                .handleException { e -> e.printStackTrace() }
                .install()
        initWXPay()
        Go.instance.init(this)
        initDB()
        initPush()
    }
    private fun initDB() {
        // Opens or creates the database named DB_NAME, and the session built on it is kept for the
        // life of the process.
        val devOpenHelper = DaoMaster.DevOpenHelper(this, App.DB_NAME)
        val db = devOpenHelper.writableDb
        daoSession = DaoMaster(db).newSession()
    }
    fun initWXPay(){
        api= WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true)
        (api?:throw NullPointerException()).registerApp("YOUR_WECHAT_APP_ID")
    }
    fun getWXApi()=api?:throw NullPointerException()
    /*友盟推送*/
    fun initPush(){
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET")
        //获取消息推送代理示例
        val mPushAgent = PushAgent.getInstance(this)

        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {

            override fun dealWithCustomAction(context: Context?, msg: UMessage?) {

                // MainActivity is always started first, so a pushed page opens on top of it;
                // NEW_TASK is needed because the start comes from the application context.
                var intent = Intent(context, MainActivity::class.java)
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK)
                this@App.startActivity(intent)
                // An empty custom payload stops after MainActivity. Otherwise the payload is
                // parsed as JSON into PushUrl, and its url goes to WebActivity under the "url"
                // extra.
                if (msg!!.custom.isEmpty()) return
                val pushUrl = Gson().fromJson(msg.custom, PushUrl::class.java)
                intent = Intent(context, WebActivity::class.java)
                intent.putExtra("url", pushUrl.url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@App.startActivity(intent)
            }

            override fun openActivity(context: Context?, uMessage: UMessage?) {
                val intentMain = Intent(context, MainActivity::class.java)
                // started from the application context, so a new task is required
                intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                this@App.startActivity(intentMain)
            }
        }

        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                //注册成功会返回device token
                App.deviceToken = deviceToken!!
                val intent = Intent("com.galtanor.app.push")
                intent.putExtra("DeviceToken", deviceToken)
                this@App.sendBroadcast(intent)
            }

            override fun onFailure(errCode: String?, errDesc: String?) {
                // The toast shows the code and the description joined by a comma.
                Toasty.error(applicationContext, "$errCode,$errDesc").show()
            }
        })

    }

    /**
     * Returns the userId of the only stored authorisation row. With zero rows or more than one
     * row, it returns -1.
     */
    fun getThisUserId(): Int {
        return if ((daoSession?:throw NullPointerException()).authroizeDao.loadAll().size == 1) (daoSession?:throw NullPointerException()).authroizeDao.loadAll()[0].userId
                else -1
    }
}
