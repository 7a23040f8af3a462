/*
 * Holds the outcome of one HTTP call: a parsed body or a throwable, plus the OkHttp call and raw
 * response it came from and a flag saying whether the data came from cache. The companion
 * factories each fill one side, and body() and getException() assume that side was set.
 */
package com.galtanor.golib.net.http.model

import okhttp3.Call

class Response<T> {

    var body: T? = null
    var isFromCache: Boolean = false
    var throwable: Throwable? = null
    var rawCall: Call? = null
    var rawResponse: okhttp3.Response? = null

    fun body(): T {
        return body!!
    }

    fun code(): Int {
        // Returns -1 when there is no raw response, as with an error built before any reply
        // arrived.
        return if (rawResponse != null) rawResponse!!.code() else -1
    }

    fun message(): String? {
        return if (rawResponse != null) rawResponse!!.message() else null
    }

    fun getException(): Throwable {
        return throwable!!
    }

    companion object {

        fun <T> success(isFromCache: Boolean, body: T, rawCall: Call, rawResponse: okhttp3.Response): Response<T> {
            val response = Response<T>()
            response.isFromCache = isFromCache
            response.body = body
            response.rawCall = rawCall
            response.rawResponse = rawResponse
            return response
        }

        fun <T> error(isFromCache: Boolean, call: Call?, rawResponse: okhttp3.Response?, throwable: Throwable): Response<T> {
            val response = Response<T>()
            response.isFromCache = isFromCache
            response.throwable = throwable
            response.rawCall = call
            response.rawResponse = rawResponse
            return response
        }
    }
}
