/*
 * Declares the builder calls offered by a request that has a body: multipart and URL-splicing
 * switches, file form parameters, and whole-body uploads from a file, JSON, a string or bytes.
 * Each call returns the BaseRequest so calls can be chained.
 */
package com.galtanor.golib.net.http.request.base

import java.io.File

import okhttp3.MediaType

import org.json.JSONArray
import org.json.JSONObject

interface HasBody<R> {

    fun isMultipart(isMultipart: Boolean): BaseRequest<R>

    fun isSpliceUrl(isSpliceUrl: Boolean): BaseRequest<R>

    fun params(key: String, file: File): BaseRequest<R>

    fun params(key: String, file: File, fileName: String): BaseRequest<R>

    fun params(key: String, file: File, fileName: String, mediaType: MediaType): BaseRequest<R>

    fun addFileParams(key: String, files: List<File>): BaseRequest<R>

    fun upFile(file: File): BaseRequest<R>

    fun upFile(file: File, mediaType: MediaType): BaseRequest<R>

    fun upJson(jsonObject: JSONObject): BaseRequest<R>

    fun upJson(jsonArray: JSONArray): BaseRequest<R>

    fun upString(string: String): BaseRequest<R>

    fun upBytes(data: ByteArray): BaseRequest<R>

    fun upBytes(data: ByteArray, mediaType: MediaType): BaseRequest<R>

}
