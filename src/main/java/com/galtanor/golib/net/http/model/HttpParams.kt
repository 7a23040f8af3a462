package com.galtanor.golib.net.http.model

import java.io.File
import java.net.URLConnection

import okhttp3.MediaType

/**
 * 请求参数：普通参数（同名覆盖）和文件参数（同名可多个）
 */
class HttpParams {

    private val urlParamsMap = LinkedHashMap<String, String>()
    private val fileParamsMap = LinkedHashMap<String, MutableList<FileWrapper>>()

    fun put(key: String, value: String) {
        urlParamsMap[key] = value
    }

    fun put(key: String, value: Int) {
        urlParamsMap[key] = value.toString()
    }

    fun put(key: String, value: Float) {
        urlParamsMap[key] = value.toString()
    }

    fun put(key: String, value: Double) {
        urlParamsMap[key] = value.toString()
    }

    fun put(key: String, value: Boolean) {
        urlParamsMap[key] = value.toString()
    }

    /**
     * 文件参数，文件名取file.name，类型按扩展名推断
     */
    fun put(key: String, file: File) {
        put(key, file, file.name)
    }

    fun put(key: String, file: File, fileName: String) {
        put(key, file, fileName, guessMediaType(fileName))
    }

    fun put(key: String, file: File, fileName: String, contentType: MediaType) {
        fileParamsMap.getOrPut(key) { ArrayList() }.add(FileWrapper(file, fileName, contentType))
    }

    fun getUrlParamsMap(): Map<String, String> {
        return urlParamsMap
    }

    fun getFileParamsMap(): Map<String, List<FileWrapper>> {
        return fileParamsMap
    }

    private fun guessMediaType(fileName: String): MediaType {
        val type = URLConnection.getFileNameMap().getContentTypeFor(fileName) ?: "application/octet-stream"
        return MediaType.parse(type) ?: MediaType.get("application/octet-stream")
    }

    /**
     * 一个待上传的文件
     */
    class FileWrapper(val file: File, val fileName: String, val contentType: MediaType)
}
