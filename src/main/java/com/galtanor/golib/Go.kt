/*
 * Singleton that holds the OkHttp client (60 s timeouts), a main-thread Handler, the cache mode,
 * the retry count and the app context. Companion factories build GetRequest and PostRequest
 * objects, either for a given url or for baseUrl. The cancel helpers walk a dispatcher's queued
 * calls and then its running calls. init(app) must run before getContext or the download and image
 * cache path getters.
 */
package com.galtanor.golib

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.galtanor.golib.net.http.adapter.CacheModel
import com.galtanor.golib.net.http.request.GetRequest
import com.galtanor.golib.net.http.request.PostRequest
import com.galtanor.golib.net.http.utils.HttpUtils

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * 项目名称：gooboot
 * 类描述：OkHttp框架
 */
class Go private constructor() {
    /**
     * Only getRetryCount reads this, and nothing in this class assigns it, so it stays 3.
     */
    private var retryCount: Int = 3
    /**
     * 60000 ms is 60 s. The init block applies it to the read, write and connect timeouts.
     */
    val DEFAULT_MILLISECONDS: Long = 60000 //默认的超时时间
    /**
     * Handler bound to the main looper, handed out through getDelivery.
     */
    private val delivery: Handler
    private var okHttpClient: OkHttpClient
    /**
     * Set only by init(app). Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Application
    private var cacheMode = CacheModel.NO_CACHE

    /**
     * The holder object creates the single Go the first time INSTANCE is read.
     */
    private object SingleletonInstance {
        val INSTANCE: Go = Go()
    }

    companion object {
        val instance = SingleletonInstance.INSTANCE
        /**
         * The system property go.base.url overrides the built-in test address.
         */
        val baseUrl: String = System.getProperty("go.base.url", "http://apptest.backend.example:8400/")
        const val REFRESH_TIME = 300L
        /**
         * get请求
         * @param url 地址
         */
        operator fun <T : Any> get(url: String): GetRequest<T> {
            // The url form passes false as the second argument. The no-arg form below uses baseUrl
            // with the constructor's default.
            return GetRequest(url, false)
        }

        fun <T : Any> get(): GetRequest<T> {
            return GetRequest(baseUrl)
        }

        /**
         * post请求
         * @param url 地址
         */
        fun <T : Any> post(url: String): PostRequest<T> {
            return PostRequest(url, false)
        }

        fun <T : Any> post(): PostRequest<T> {
            return PostRequest(baseUrl)
        }

        /**
         * 取消请求
         * @param tag 请求标记
         */
        fun cancel(tag: Any) {
            instance.cancelTag(tag)
        }

        /**
         * 取消所有请求
         */
        fun cancelAll() {
            instance.cancelAll()
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    fun init(app: Application): Go {
        context = app
        return this
    }

    /**
     * 获取上下文
     */
    fun getContext(): Context {
        HttpUtils.checkNotNull(context, "please call Go.instance.init() first in application!");
        return context
    }

    fun getCacheModel(): CacheModel {
        return cacheMode
    }

    fun setCacheModel(model: CacheModel): Go {
        this.cacheMode = model
        return this
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun getDelivery(): Handler {
        return delivery
    }

    fun getOkHttpClient(): OkHttpClient {
        return okHttpClient
    }

    /**
     * After a swap, cancelTag(tag) and cancelAll() act only on the new client. Calls still on the
     * old client need the overloads that take a client.
     */
    fun setOkHttpClient(client: OkHttpClient) {
        this.okHttpClient = client
    }

    /**
     * 获取下载文件的默认路径
     */
    fun getDownloadFileDir(): String {
        // For package com.x this gives "data/data/com.x/download/".
        return "data/data/" + context.packageName + "/download/"
    }

    /**
     * 获取图像缓存的默认路径
     */
    fun getImgCacheDir(): String {
        return "data/data/" + context.packageName + "/images/"
    }

    /**
     * 根据Tag取消请求
     */
    fun cancelTag(tag: Any) {
        // Queued calls are cancelled first, then running ones. A call matches only when tag equals
        // its request tag.
        for (call in okHttpClient.dispatcher().queuedCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }
        for (call in okHttpClient.dispatcher().runningCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }
    }

    /**
     * 根据Tag取消请求
     */
    fun cancelTag(client: OkHttpClient, tag: Any) {
        for (call in client.dispatcher().queuedCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }
        for (call in client.dispatcher().runningCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }
    }

    /**
     * 取消所有请求
     */
    fun cancelAll() {
        // Cancels every queued and running call on this instance's client.
        for (call in okHttpClient.dispatcher().queuedCalls()) {
            call.cancel()
        }
        for (call in okHttpClient.dispatcher().runningCalls()) {
            call.cancel()
        }
    }

    /**
     * 取消所有请求
     */
    fun cancelAll(client: OkHttpClient) {
        for (call in client.dispatcher().queuedCalls()) {
            call.cancel()
        }
        for (call in client.dispatcher().runningCalls()) {
            call.cancel()
        }
    }

    /**
     * This block sits after the property initializers, so DEFAULT_MILLISECONDS is already 60000
     * here. Placed above them, it would read 0.
     */
    init {
        delivery = Handler(Looper.getMainLooper())
        okHttpClient = OkHttpClient.Builder()
            .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
            .build()
    }
}
