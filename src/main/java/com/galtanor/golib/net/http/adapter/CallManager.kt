/*
 * Wraps a BaseRequest as a Call: it picks a CachePolicy once, at construction, and execute hands
 * the callback to that policy's requestAsync. A policy supplied by the request through
 * getCachePolicyy replaces the default chosen from the cache mode.
 */
package com.galtanor.golib.net.http.adapter

import com.galtanor.golib.net.http.cache.policy.CachePolicy
import com.galtanor.golib.net.http.cache.policy.NoCachePolicy
import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.request.base.BaseRequest

class CallManager<T>(private var request: BaseRequest<T>) : Call<T> {

    private var policy: CachePolicy<T>

    /**
     * The policy is chosen here, so it is set before execute can run.
     */
    init {
        policy = prearePolicy()
    }

    fun getCall(): Call<T> {
        return this
    }

    /**
     * Every execute reuses the same policy instance chosen at construction.
     */
    override fun execute(callback: Callback<T>) {

        policy.requestAsync(callback)
    }

    /**
     * As written, every CacheModel value maps to NoCachePolicy, so only a policy supplied by the
     * request changes the behaviour.
     */
    private fun prearePolicy(): CachePolicy<T> {
        when (request.getCacheMode()) {
            CacheModel.DEFAULT -> policy = NoCachePolicy(request)
            else -> policy = NoCachePolicy(request)
        }
        val cachePolicyy = request.getCachePolicyy() //这里特殊处理，如果使用者传入了自己的缓存策略，则直接使用
        if (request.getCachePolicyy() != null) {
            // This check on the stored value lets Kotlin smart-cast it to non-null before it is
            // assigned.
            if (cachePolicyy == null) {
                throw NullPointerException()
            }
            policy = cachePolicyy
        }
        return policy
    }
}
