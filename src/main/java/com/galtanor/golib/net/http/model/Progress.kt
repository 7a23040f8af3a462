package com.galtanor.golib.net.http.model

import com.galtanor.golib.Go

/**
 * 上传/下载进度；大小单位为字节，speed为字节/秒
 */
class Progress {

    /** -1 while the length is unknown */
    var totalSize: Long = -1
    var currentSize: Long = 0
    var speed: Long = 0

    private var lastRefreshTime = System.currentTimeMillis()
    private var lastRefreshSize = 0L

    interface Action {
        fun call(progress: Progress)
    }

    companion object {

        /**
         * Adds byteCount to currentSize. The action runs at most once per Go.REFRESH_TIME ms, and
         * always when the known total is reached; speed is measured between those runs.
         */
        fun changeProgress(progress: Progress, byteCount: Long, action: Action) {
            progress.currentSize += byteCount
            val now = System.currentTimeMillis()
            val elapsed = now - progress.lastRefreshTime
            val finished = progress.totalSize > 0 && progress.currentSize >= progress.totalSize
            if (elapsed >= Go.REFRESH_TIME || finished) {
                if (elapsed > 0) {
                    progress.speed = (progress.currentSize - progress.lastRefreshSize) * 1000 / elapsed
                }
                progress.lastRefreshTime = now
                progress.lastRefreshSize = progress.currentSize
                action.call(progress)
            }
        }
    }
}
