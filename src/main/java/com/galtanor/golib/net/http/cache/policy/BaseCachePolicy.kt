/*
 * Shared base for policies that run a BaseRequest over OkHttp. A subclass calls prepareRawCall to
 * build the call, then requestNetworkAsync to enqueue it, and each outcome arrives at its
 * CachePolicy onSuccess or onError. rawCall tracks the attempt in flight, and currentRetryCount
 * counts timeout retries since the last prepareRawCall.
 */
package com.galtanor.golib.net.http.cache.policy

import com.galtanor.golib.exception.HttpException
import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.model.Response
import com.galtanor.golib.net.http.request.base.BaseRequest
import com.galtanor.golib.net.http.utils.HttpUtils

import java.io.IOException
import java.net.SocketTimeoutException

import okhttp3.Call

/**
 * 缓存策略基类：生成OkHttp请求、异步执行、转换结果
 */
abstract class BaseCachePolicy<T>(protected val request: BaseRequest<T>) : CachePolicy<T> {

    /**
     * Reading callback before setCallback throws, since the property is lateinit.
     */
    private lateinit var mCallback: Callback<T>
    protected var rawCall: Call? = null
    private var currentRetryCount = 0

    /**
     * Set by requestAsync before anything reads it.
     */
    protected val callback: Callback<T>
        get() = mCallback

    fun setCallback(callback: Callback<T>) {
        this.mCallback = callback
    }

    protected fun runOnUiThread(run: Runnable) {
        HttpUtils.runOnUiThread(run)
    }

    /**
     * 生成OkHttp的Call；构建请求出错时抛出
     */
    @Throws(Throwable::class)
    protected fun prepareRawCall(): Call {
        // Reset here so each new request gets the full retry count.
        currentRetryCount = 0
        val call = request.getRawCall()
        rawCall = call
        return call
    }

    /**
     * Enqueues the prepared call. A timeout is retried up to request.getRetryCounts() times; 404 and
     * 5xx are errors; otherwise the body goes through request.getConverter() on OkHttp's thread.
     */
    protected fun requestNetworkAsync() {
        val call = rawCall ?: throw IllegalStateException("call prepareRawCall() first")
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Only a socket timeout on a call not cancelled is retried; with getRetryCounts()
                // of 2, a request makes at most three attempts before onError.
                if (e is SocketTimeoutException && !call.isCanceled && currentRetryCount < request.getRetryCounts()) {
                    currentRetryCount++
                    val retryCall = call.clone()
                    // An OkHttp Call runs once, so a clone is sent. Storing it keeps cancellation
                    // aimed at the live attempt, and reusing this callback keeps the count.
                    rawCall = retryCall
                    retryCall.enqueue(this)
                    return
                }
                onError(Response.error(false, call, null, e))
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val code = response.code()
                // Only 404 and 5xx are errors here; other codes such as 401 still reach the
                // converter.
                if (code == 404 || code >= 500) {
                    response.close()
                    onError(Response.error(false, call, response, HttpException.HTTP_NET_ERROR()))
                    return
                }
                try {
                    val body = request.getConverter().convertResponse(response)
                    @Suppress("UNCHECKED_CAST")
                    onSuccess(Response.success(false, body as T, call, response))
                } catch (e: Throwable) {
                    onError(Response.error(false, call, response, e))
                } finally {
                    // The response is closed right after conversion, so a converter must read all
                    // it needs from the body inside convertResponse.
                    response.close()
                }
            }
        })
    }
}
