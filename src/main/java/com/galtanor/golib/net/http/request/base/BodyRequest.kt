package com.galtanor.golib.net.http.request.base

import com.galtanor.golib.net.http.utils.HttpUtils

import java.io.File

import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * 带请求体的请求。
 * The body is, in this order: what an up* method set; multipart form data when file params exist
 * or isMultipart(true); otherwise a url-encoded form of the params.
 */
abstract class BodyRequest<T>(url: String) : BaseRequest<T>(url), HasBody<T> {

    /** The url as given, so splicing params on a repeated execute does not append them twice. */
    private val originUrl: String = url
    private var multipart = false
    private var spliceUrl = false
    private var upBody: RequestBody? = null

    override fun isMultipart(isMultipart: Boolean): BaseRequest<T> {
        this.multipart = isMultipart
        return this
    }

    /**
     * true时普通参数同时拼接到url上
     */
    override fun isSpliceUrl(isSpliceUrl: Boolean): BaseRequest<T> {
        this.spliceUrl = isSpliceUrl
        return this
    }

    override fun params(key: String, file: File): BaseRequest<T> {
        params.put(key, file)
        return this
    }

    override fun params(key: String, file: File, fileName: String): BaseRequest<T> {
        params.put(key, file, fileName)
        return this
    }

    override fun params(key: String, file: File, fileName: String, mediaType: MediaType): BaseRequest<T> {
        params.put(key, file, fileName, mediaType)
        return this
    }

    override fun addFileParams(key: String, files: List<File>): BaseRequest<T> {
        for (file in files) {
            params.put(key, file)
        }
        return this
    }

    override fun upFile(file: File): BaseRequest<T> {
        return upFile(file, MEDIA_TYPE_STREAM)
    }

    override fun upFile(file: File, mediaType: MediaType): BaseRequest<T> {
        upBody = RequestBody.create(mediaType, file)
        return this
    }

    override fun upJson(jsonObject: JSONObject): BaseRequest<T> {
        upBody = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString())
        return this
    }

    override fun upJson(jsonArray: JSONArray): BaseRequest<T> {
        upBody = RequestBody.create(MEDIA_TYPE_JSON, jsonArray.toString())
        return this
    }

    override fun upString(string: String): BaseRequest<T> {
        upBody = RequestBody.create(MEDIA_TYPE_PLAIN, string)
        return this
    }

    override fun upBytes(data: ByteArray): BaseRequest<T> {
        return upBytes(data, MEDIA_TYPE_STREAM)
    }

    override fun upBytes(data: ByteArray, mediaType: MediaType): BaseRequest<T> {
        upBody = RequestBody.create(mediaType, data)
        return this
    }

    override fun generateRequestBody(): RequestBody? {
        upBody?.let { return it }
        val urlParams = params.getUrlParamsMap()
        val fileParams = params.getFileParamsMap()
        // A multipart body needs at least one part; an empty one falls back to an empty form.
        if ((multipart || fileParams.isNotEmpty()) && (urlParams.isNotEmpty() || fileParams.isNotEmpty())) {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for ((key, value) in urlParams) {
                builder.addFormDataPart(key, value)
            }
            for ((key, files) in fileParams) {
                for (wrapper in files) {
                    builder.addFormDataPart(key, wrapper.fileName, RequestBody.create(wrapper.contentType, wrapper.file))
                }
            }
            return builder.build()
        }
        val builder = FormBody.Builder()
        for ((key, value) in urlParams) {
            builder.add(key, value)
        }
        return builder.build()
    }

    /**
     * 确定最终url（useBaseUrl、isSpliceUrl）并创建带请求头的Builder
     */
    @Suppress("UNUSED_PARAMETER")
    protected fun generateRequestBuilder(requestBody: RequestBody): okhttp3.Request.Builder {
        val target = if (useBaseUrl) baseUrl else originUrl
        url = if (spliceUrl) HttpUtils.createUrlFromParams(target, params.getUrlParamsMap()) else target
        return HttpUtils.appendHeaders(okhttp3.Request.Builder(), headers)
    }

    companion object {
        val MEDIA_TYPE_PLAIN: MediaType = MediaType.get("text/plain; charset=utf-8")
        val MEDIA_TYPE_JSON: MediaType = MediaType.get("application/json; charset=utf-8")
        val MEDIA_TYPE_STREAM: MediaType = MediaType.get("application/octet-stream")
    }
}
