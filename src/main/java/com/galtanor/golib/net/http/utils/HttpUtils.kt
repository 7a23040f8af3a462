/*
 * Helpers shared by the HTTP layer: null checks, query-string building, copying headers onto
 * OkHttp builders and posting work to the main thread.
 */
package com.galtanor.golib.net.http.utils

import com.galtanor.golib.Go
import com.galtanor.golib.net.http.model.HttpHeaders

import java.net.URLEncoder

/**
 * 网络请求工具
 */
object HttpUtils {

    /**
     * obj为null时抛出NullPointerException(message)
     */
    fun checkNotNull(obj: Any?, message: String) {
        if (obj == null) {
            throw NullPointerException(message)
        }
    }

    /**
     * 把参数以UTF-8编码拼接到url后面
     */
    fun createUrlFromParams(url: String, params: Map<String, String>): String {
        // Empty params return url untouched, so no bare "?" is added.
        if (params.isEmpty()) {
            return url
        }
        val sb = StringBuilder(url)
        // For example "/a" with q = "a b" gives "/a?q=a+b", "/a?p=1" gets "&q=a+b" appended, and
        // "/a?" gets only "q=a+b".
        if (url.indexOf('?') < 0) {
            sb.append('?')
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&')
        }
        params.entries.joinTo(sb, "&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        return sb.toString()
    }

    /**
     * 把headers加到builder上，同名覆盖
     */
    fun appendHeaders(builder: okhttp3.Request.Builder, headers: HttpHeaders): okhttp3.Request.Builder {
        for ((key, value) in headers.getHeadersMap()) {
            // header() replaces any value the builder already has for that name, unlike addHeader.
            builder.header(key, value)
        }
        return builder
    }

    /**
     * 投递到主线程执行（总是排队，不会立即执行）
     */
    fun runOnUiThread(runnable: Runnable) {
        Go.instance.getDelivery().post(runnable)
    }
}
