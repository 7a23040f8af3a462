/*
 * Cache policy that always goes to the network. On the UI thread it reports onStart, prepares the
 * raw call and then starts the asynchronous network request. Success or error goes back to the
 * callback on the UI thread, and onFinish follows either way.
 */
package com.galtanor.golib.net.http.cache.policy

import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.model.Response
import com.galtanor.golib.net.http.request.base.BaseRequest

class NoCachePolicy<T>(request: BaseRequest<T>) : BaseCachePolicy<T>(request) {

    override fun requestAsync(callback: Callback<T>) {

        // Stores the callback first, because onSuccess and onError read the stored callback rather
        // than this parameter.
        setCallback(callback)
        runOnUiThread(object : Runnable {
            override fun run() {
                callback.onStart(request)
                try {
                   // If preparing throws, the error response is built from rawCall as it then
                   // stands and the network request is skipped.
                   prepareRawCall()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // On failure no request is sent; onError and onFinish report it.
                    onError(Response.error(false, rawCall, null, e))
                    return
                }
                requestNetworkAsync()
            }
        })
    }

    /**
     * Both outcome handlers go through runOnUiThread, so the callback is invoked there whatever
     * thread reports the result.
     */
    override fun onSuccess(success: Response<T>) {
        runOnUiThread(object : Runnable{
            override fun run() {
                callback.onSuccess(success)
                // onFinish comes only after onSuccess, and after onError in the error handler.
                callback.onFinish()
            }
        })

    }

    override fun onError(error: Response<T>) {
        runOnUiThread(object : Runnable{
            override fun run() {
                callback.onError(error)
                callback.onFinish()
            }
        })
    }

}
