/*
 * Builds an OkHttp POST request whose body comes from the BodyRequest base class, and copies
 * useBaseUrl to the base field at construction.
 */
package com.galtanor.golib.net.http.request

import com.galtanor.golib.net.http.model.HttpMethod
import com.galtanor.golib.net.http.request.base.BodyRequest

import okhttp3.Request
import okhttp3.RequestBody

class PostRequest<T>(url: String, useBaseUrl: Boolean = true) : BodyRequest<T>(url) {

    init {
        this.useBaseUrl = useBaseUrl
    }

    override fun getMehtod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun generateRequest(requestBody: RequestBody?): Request {
        // A POST must carry a body, so a null body is rejected before the builder is created.
        if (requestBody == null) {
            throw IllegalArgumentException("RequestBody can't NULL")
        }
        return generateRequestBuilder(requestBody)
                .post(requestBody)
                .url(this.url)
                .tag(tag)
                .build()
    }
}
