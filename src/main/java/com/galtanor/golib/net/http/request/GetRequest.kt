/*
 * Builds an OkHttp GET request that carries no body, and stores useBaseUrl on the base class
 * before any request is generated.
 */
package com.galtanor.golib.net.http.request

import com.galtanor.golib.net.http.model.HttpMethod
import com.galtanor.golib.net.http.request.base.NoBodyRequest

import okhttp3.Request
import okhttp3.RequestBody

class GetRequest<T>(url: String, useBaseUrl: Boolean = true) : NoBodyRequest<T>(url) {

    init {
        this.useBaseUrl = useBaseUrl
    }

    override fun getMehtod(): HttpMethod {
        return HttpMethod.GET
    }

    /**
     * The requestBody argument is ignored, since a GET sends none.
     */
    override fun generateRequest(requestBody: RequestBody?): Request {
        return generateRequestBuilder()
                .get()
                .url(this.url)
                .tag(tag)
                .build()
    }
}
