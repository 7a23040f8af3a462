/*
 * Holds the settings of one HTTP request (URL, params, headers, cache mode and policy, converter,
 * callback, tag, retry count) and lets callers set them through chained calls that each return the
 * concrete subclass type R. The constructor takes the retry count and context from the Go
 * singleton and sets the cache mode to NO_CACHE. Fields marked @Transient are skipped on
 * serialization, while url, params, headers, retry count and cache mode are kept. getConverter
 * picks the explicit converter first and falls back to the callback.
 */
package com.galtanor.golib.net.http.request.base

import android.content.Context

import com.galtanor.golib.Go
import com.galtanor.golib.net.http.adapter.CacheModel
import com.galtanor.golib.net.http.adapter.Call
import com.galtanor.golib.net.http.cache.policy.CachePolicy
import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.convert.Converter
import com.galtanor.golib.net.http.model.HttpHeaders
import com.galtanor.golib.net.http.model.HttpParams
import com.galtanor.golib.net.http.utils.HttpUtils

import java.io.Serializable

import okhttp3.OkHttpClient

/**
 * R is the self type: every setter casts this to R without a check, so a subclass must name
 * itself, as in Get<T> : Request<T, Get<T>>, for chained calls to keep its own methods.
 */
open class Request<T,R:Request<T,R>> : Serializable{
    protected var url: String
    /**
     * Read for each new instance from the system property request.base.url, with the literal used
     * when it is unset.
     */
    protected var baseUrl: String = System.getProperty("request.base.url", "http://api.example:8400/")
    @Transient
    protected var tag: Any
    @Transient
    protected var convert: Converter<T>? = null
    @Transient
    protected var callback: Callback<T>? = null
    protected var retryCount: Int
    @Transient
    protected var cachePolicy: CachePolicy<T>? = null
    /**
     * Assigned by the constructor's cacheMode call, so getCacheMode never reads it uninitialized.
     */
    protected lateinit var cacheModel:CacheModel
    @Transient
    protected var context: Context
    @Transient
    protected var client: OkHttpClient? = null
    protected var call: Call<T>? = null
    @Transient
    protected var uploadInterceptor: ProgressRequestBody.UploadInterceptor? =null
    @Transient
    protected var request: okhttp3.Request? = null
    private val serialVersionUID = -7174118653689916252L


    protected var useBaseUrl:Boolean=true
    /**
     * Both start empty and only grow through put; headers(HttpHeaders) hands the whole set to put
     * on the existing object rather than replacing it.
     */
    protected var params: HttpParams = HttpParams()
    protected var headers: HttpHeaders = HttpHeaders()

    constructor(url: String) {
        this.url = url
        this.tag = this
        // Copied once at construction, so later changes to Go's retry count do not reach this
        // request.
        retryCount = Go.instance.getRetryCount()
        context = Go.instance.getContext()

        cacheMode(CacheModel.NO_CACHE)
    }

    fun getCacheMode(): CacheModel {
        return cacheModel
    }

    fun cacheMode(model: CacheModel): R {
        this.cacheModel = model
        return this as R
    }

    fun getRetryCounts(): Int {
        return retryCount
    }

    fun converter(converter: Converter<T>): R {
        this.convert = converter
        return this as R
    }

    /** Falls back to the callback as converter when none was set. */
    fun getConverter(): Converter<T> {
        // With no converter set, the callback is reused and must itself implement Converter<T>.
        // Otherwise the cast throws, as it does when no callback was assigned.
        if (convert == null) {
            convert = callback as Converter<T>
        }
        HttpUtils.checkNotNull(convert, "converter == null, do you forget to call Request#converter(Converter<T>) ?")
        return convert!!
    }

    /**
     * Null unless cachePolicy() was called.
     */
    fun getCachePolicyy(): CachePolicy<T>? {
        return cachePolicy
    }

    fun getAppContext(): Context {
        return context
    }

    fun cachePolicy(policy: CachePolicy<T>): R {
        this.cachePolicy = policy
        return this as R
    }

    fun headers(headers: HttpHeaders): R {
        this.headers.put(headers)
        return this as R
    }

    fun headers(key: String, value: String): R {
        headers.put(key, value)
        return this as R
    }

    fun removeHeaders(key: String): R {
        headers.remove(key)
        return this as R
    }

    fun removeAllHeaders(): R {
        headers.clear()
        return this as R
    }

    fun params(key: String, value: String): R {
        params.put(key, value)
        return this as R
    }

    fun params(key: String, value: Int): R {
        params.put(key, value)
        return this as R
    }

    fun params(key: String, value: Float): R {
        params.put(key, value)
        return this as R
    }

    fun params(key: String, value: Double): R {
        params.put(key, value)
        return this as R
    }

    fun params(key: String, value: Boolean): R {
        params.put(key, value)
        return this as R
    }

    fun tag(tag: Any): R {
        this.tag = tag
        return this as R
    }

    fun uploadInterceptor(interceptor: ProgressRequestBody.UploadInterceptor): R {
        this.uploadInterceptor = interceptor
        return this as R
    }
}
