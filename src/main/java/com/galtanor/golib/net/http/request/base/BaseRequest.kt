/*
 * Turns request settings into an OkHttp Call. The subclass supplies the body and then the
 * okhttp3.Request, and the client falls back to the shared one from Go. execute(callback) stores
 * the callback and then runs a cached adapter Call, while execute() runs synchronously.
 */
package com.galtanor.golib.net.http.request.base

import com.galtanor.golib.Go
import com.galtanor.golib.net.http.adapter.CallManager
import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.model.HttpMethod
import com.galtanor.golib.net.http.utils.HttpUtils

import java.io.IOException

import okhttp3.Call
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 基础请求对象,对真实请求进行封装
 */
abstract class BaseRequest<T> constructor(url: String) : Request<T, BaseRequest<T>>(url) {

    /**
     * The request is rebuilt on each call; with a callback set, a non-null body is wrapped so
     * writing it reports upload progress to callback.
     */
    fun getRawCall(): Call {
        val requestBody = generateRequestBody()
        if (requestBody != null) {
            request = generateRequest(callback?.let { ProgressRequestBody(requestBody, it) } ?: requestBody)
        } else {
            request = generateRequest(null)
        }
        // The client is resolved lazily, and only when none was set on the request.
        if (client == null) {
            client = Go.instance.getOkHttpClient()
        }
        return client!!.newCall(request!!)
    }

    fun adapt(): com.galtanor.golib.net.http.adapter.Call<T> {
        // The adapter call is created once and reused by later adapt() calls.
        if (call == null) {
            call = CallManager(this).getCall()
        }
        return call!!
    }

    fun execute(callback: Callback<T>) {
        HttpUtils.checkNotNull(callback, "callback == null")
        // Stored before adapt(), so any getRawCall made afterwards wraps the body for progress
        // reporting.
        this.callback = callback
        adapt().execute(callback)
    }

    @Throws(IOException::class)
    fun execute(): Response {
        return getRawCall().execute()
    }

    abstract fun getMehtod(): HttpMethod

    protected abstract fun generateRequestBody(): RequestBody?

    abstract fun generateRequest(requestBody: RequestBody?): okhttp3.Request
}
