/*
 * Application base that, on create, installs a pretty-format logger adapter (thread info, tag
 * "--gooboot--"). It then configures the OkGo singleton with 60 s timeouts and 3 retries.
 */
package com.galtanor.golib

import androidx.multidex.MultiDexApplication

import com.lzy.okgo.OkGo
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import okhttp3.OkHttpClient

open class GoApplication : MultiDexApplication() {

    companion object {
        /**
         * Reading this before a value is assigned throws IllegalStateException.
         */
        var instance: GoApplication by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        val formatStrategy: FormatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true) // (Optional) Whether to show thread info or not
            .tag("--gooboot--") // (Optional) Global tag for every log
            .build()

        // Added before initOkGo, so any logging during network setup already goes through this
        // adapter.
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

        initOkGo()
    }

    private fun initOkGo() {
        val builder = OkHttpClient.Builder()
        // 60000 ms is 60 s, the same as Go's DEFAULT_MILLISECONDS.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS)
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS)
        // OkGo is bound to this Application first, then given the built client and a retry count
        // of 3.
        OkGo.getInstance().init(this)
            .setOkHttpClient(builder.build())
            .setRetryCount(3)
    }
}
