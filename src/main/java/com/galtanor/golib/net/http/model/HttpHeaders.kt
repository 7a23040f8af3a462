/*
 * Ordered header store that requests copy onto OkHttp builders.
 */
package com.galtanor.golib.net.http.model

import java.io.Serializable

/**
 * 请求头，按添加顺序保存；同名再次put时覆盖
 */
class HttpHeaders : Serializable {

    /**
     * LinkedHashMap keeps first-insertion order, so overwriting a name keeps its place; names are
     * case-sensitive keys here.
     */
    private val headersMap = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        headersMap[key] = value
    }

    fun put(headers: HttpHeaders) {
        headersMap.putAll(headers.headersMap)
    }

    fun remove(key: String): String? {
        return headersMap.remove(key)
    }

    fun clear() {
        headersMap.clear()
    }

    fun getHeadersMap(): Map<String, String> {
        return headersMap
    }
}
