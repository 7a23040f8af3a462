/*
 * Contract for a policy that runs a request and delivers the success or error response to its
 * callback.
 */
package com.galtanor.golib.net.http.cache.policy

import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.model.Response

/**
 * 缓存策略：决定何时请求网络、结果如何交给回调
 */
interface CachePolicy<T> {

    /**
     * 异步请求，结果通过callback返回
     */
    fun requestAsync(callback: Callback<T>)

    fun onSuccess(success: Response<T>)

    fun onError(error: Response<T>)
}
