/*
 * Download callback that acts as its own converter. convertResponse streams the body into a file
 * and returns that file as the body. Progress updates from the chunks are posted to
 * downloadProgress on the main thread. Subclasses supply onSuccess.
 */
package com.galtanor.golib.net.http.callback

import com.galtanor.golib.Go
import com.galtanor.golib.net.http.convert.Converter
import com.galtanor.golib.net.http.model.Progress
import com.galtanor.golib.net.http.utils.HttpUtils
import com.galtanor.golib.utils.IOUtils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 文件下载回调：响应体保存为Go.instance.getDownloadFileDir()下的fileName，body()即该文件
 */
abstract class FileCallback(private val fileName: String) : Callback<File>, Converter<File> {

    /**
     * Runs on OkHttp's thread; an existing file of that name is replaced.
     */
    @Throws(Throwable::class)
    override fun convertResponse(response: okhttp3.Response): File? {
        val body = response.body() ?: throw IllegalStateException("response body is null")
        val dir = File(Go.instance.getDownloadFileDir())
        IOUtils.createFolder(dir)
        val file = File(dir, fileName)
        IOUtils.delFileOrFolder(file)

        val progress = Progress()
        progress.totalSize = body.contentLength()
        val action = object : Progress.Action {
            override fun call(progress: Progress) {
                onProgress(progress)
            }
        }
        var input: InputStream? = null
        var output: FileOutputStream? = null
        try {
            input = body.byteStream()
            output = FileOutputStream(file)
            val buffer = ByteArray(8192)
            var len = input.read(buffer)
            while (len != -1) {
                output.write(buffer, 0, len)
                // Progress throttles the callbacks, so most chunks only add to currentSize.
                Progress.changeProgress(progress, len.toLong(), action)
                len = input.read(buffer)
            }
            output.flush()
        } finally {
            // Closed in finally so a failed read or write still releases both streams; the
            // exception still propagates to the caller of convertResponse.
            IOUtils.closeQuietly(output)
            IOUtils.closeQuietly(input)
        }
        // With an unknown length changeProgress cannot tell the end, so the last state is sent here.
        if (progress.totalSize <= 0) {
            // For example, 20 000 bytes streamed with no length set totalSize to 20 000, so the
            // last update shows the download complete.
            progress.totalSize = progress.currentSize
            onProgress(progress)
        }
        return file
    }

    private fun onProgress(progress: Progress) {
        HttpUtils.runOnUiThread(Runnable { downloadProgress(progress) })
    }
}
