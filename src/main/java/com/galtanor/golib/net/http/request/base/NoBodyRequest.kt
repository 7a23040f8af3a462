/*
 * Base for requests without a body: it produces no request body, and its builder appends the URL
 * parameters to the base or request URL and applies the stored headers.
 */
package com.galtanor.golib.net.http.request.base

import com.galtanor.golib.net.http.utils.HttpUtils
import com.orhanobut.logger.Logger

import okhttp3.RequestBody

abstract class NoBodyRequest<T> constructor(url: String) : BaseRequest<T>(url) {

    protected fun generateRequestBuilder(): okhttp3.Request.Builder {
        // Overwrites url with the combined result, which GetRequest then passes to the builder.
        url = HttpUtils.createUrlFromParams(if (useBaseUrl) baseUrl else url, params.getUrlParamsMap())
        val requestBuilder = okhttp3.Request.Builder()
        Logger.d(url)
        return HttpUtils.appendHeaders(requestBuilder, headers)
    }

    protected fun generateRequestBuilder(requestBody: RequestBody): okhttp3.Request.Builder? {
        return null
    }

    override fun generateRequestBody(): RequestBody? {
        return null
    }
}
