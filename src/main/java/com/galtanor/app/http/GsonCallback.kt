package com.galtanor.app.http

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback

import java.lang.reflect.Type

/**
 * OkGo callback that turns the response body into T with Gson, using the given Type (a TypeToken's
 * type, so generic envelopes such as JhResponse<ArrayList<X>> keep their element type).
 */
abstract class GsonCallback<T>(private val type: Type) : AbsCallback<T>() {

    override fun convertResponse(response: okhttp3.Response): T {
        val body = response.body() ?: throw IllegalStateException("response has no body")
        return body.charStream().use { gson.fromJson(it, type) }
    }

    companion object {
        private val gson = Gson()
    }
}
