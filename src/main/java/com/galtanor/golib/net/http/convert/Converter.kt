/*
 * Contract by which a response becomes the request's result.
 */
package com.galtanor.golib.net.http.convert

/**
 * 把OkHttp的响应转换为T；在OkHttp的线程执行
 */
interface Converter<T> {

    @Throws(Throwable::class)
    fun convertResponse(response: okhttp3.Response): T?
}
