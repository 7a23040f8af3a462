/*
 * Wraps another RequestBody so that writing it reports upload progress. writeTo routes the bytes
 * through a counting sink, which forwards each write and then updates a Progress whose total is
 * contentLength(). Each update goes to the interceptor when one is set, and otherwise to the
 * callback on the UI thread.
 */
package com.galtanor.golib.net.http.request.base

import com.galtanor.golib.net.http.callback.Callback
import com.galtanor.golib.net.http.model.Progress
import com.galtanor.golib.net.http.utils.HttpUtils
import com.orhanobut.logger.Logger

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class ProgressRequestBody<T> constructor(private val requestBody: RequestBody, private val callback: Callback<T>) : RequestBody() {

    private var interceptor: UploadInterceptor? = null

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    /**
     * An IOException from the wrapped body yields -1, OkHttp's value for an unknown length, which
     * then becomes the progress total.
     */
    override fun contentLength(): Long {
        try {
            return requestBody.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.d(Unit)
        }

        return -1
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        val bufferedSink = Okio.buffer(countingSink)
        requestBody.writeTo(bufferedSink)
        // Flushing is needed so bytes still held in the buffer reach the counting sink and are
        // reported.
        bufferedSink.flush()
    }

    private inner class CountingSink constructor(delegate: Sink) : ForwardingSink(delegate) {

        private val progress: Progress

        init {
            progress = Progress()
            // The total is read once for each writeTo call, when the counting sink is created.
            progress.totalSize = contentLength()
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            // Progress is counted only after the delegate accepts the bytes, so a failed write
            // reports nothing.
            super.write(source, byteCount)
            Progress.changeProgress(progress, byteCount, object : Progress.Action {
                override fun call(progress: Progress) {
                    if (interceptor != null) interceptor!!.uploadProgress(progress) else this@ProgressRequestBody.onProgress(
                        progress
                    )
                }
            })
        }
    }

    internal fun onProgress(progress: Progress) {
        HttpUtils.runOnUiThread(object : Runnable {
            override fun run() {
                if (callback != null) callback.uploadProgress(progress)
            }
        })
    }

    fun setInterceptor(interceptor: UploadInterceptor) {
        this.interceptor = interceptor
    }

    interface UploadInterceptor {
        fun uploadProgress(progress: Progress)
    }
}
