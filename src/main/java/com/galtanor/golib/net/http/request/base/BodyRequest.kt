package com.galtanor.golib.net.http.request.base

import com.galtanor.golib.net.http.utils.HttpUtils
import com.orhanobut.logger.Logger

import okhttp3.FormBody
import okhttp3.RequestBody

/**
 * 带请求体的请求: the params go in a url-encoded form body.
 */
abstract class BodyRequest<T>(url: String) : BaseRequest<T>(url) {

    override fun generateRequestBody(): RequestBody? {
        val builder = FormBody.Builder()
        for ((key, value) in params.getUrlParamsMap()) {
            builder.add(key, value)
        }
        return builder.build()
    }

    /**
     * With useBaseUrl the base URL is used instead of url, and the result is written back to url.
     */
    protected fun generateRequestBuilder(requestBody: RequestBody): okhttp3.Request.Builder {
        if (useBaseUrl) url = baseUrl
        Logger.d(url)
        return HttpUtils.appendHeaders(okhttp3.Request.Builder(), headers)
    }
}
