/*
 * The two request verbs a request can use.
 */
package com.galtanor.golib.net.http.model

/**
 * 请求方式
 */
enum class HttpMethod {
    GET,
    POST
}
