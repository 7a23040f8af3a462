package com.galtanor.golib.net.http.callback

import com.galtanor.golib.net.http.model.Progress
import com.galtanor.golib.net.http.model.Response
import com.galtanor.golib.net.http.request.base.BaseRequest

/**
 * 请求回调，全部在主线程调用。
 * A callback used without Request#converter(...) must also implement Converter<T>.
 */
interface Callback<T> {

    /**
     * 请求开始前，此时可以修改请求（如添加请求头）
     */
    fun onStart(request: BaseRequest<T>) {}

    /**
     * 请求成功，body为转换后的结果
     */
    fun onSuccess(response: Response<T>)

    /**
     * 网络失败、404/5xx或转换出错
     */
    fun onError(response: Response<T>) {}

    /**
     * onSuccess或onError之后调用
     */
    fun onFinish() {}

    /**
     * 上传进度
     */
    fun uploadProgress(progress: Progress) {}

    /**
     * 下载进度
     */
    fun downloadProgress(progress: Progress) {}
}
