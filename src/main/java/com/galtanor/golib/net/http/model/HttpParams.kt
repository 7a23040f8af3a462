/*
 * Ordered string parameters for a request; numbers and booleans are stored as their toString text.
 */
package com.galtanor.golib.net.http.model

/**
 * 请求参数（同名覆盖）
 */
class HttpParams {

    private val urlParamsMap = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        urlParamsMap[key] = value
    }

    fun put(key: String, value: Int) {
        urlParamsMap[key] = value.toString()
    }

    /**
     * For example put(k, 1.5f) stores "1.5", and put(k, true) stores "true".
     */
    fun put(key: String, value: Float) {
        urlParamsMap[key] = value.toString()
    }

    fun put(key: String, value: Double) {
        urlParamsMap[key] = value.toString()
    }

    fun put(key: String, value: Boolean) {
        urlParamsMap[key] = value.toString()
    }

    fun getUrlParamsMap(): Map<String, String> {
        return urlParamsMap
    }
}
