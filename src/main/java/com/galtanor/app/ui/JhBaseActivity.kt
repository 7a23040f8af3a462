/*
 * Base activity that wraps OkGo POST calls to a shared server URL. upJsonRequest and uploadImage
 * attach a bearer token when the user is logged in, parse replies through GsonCallback, and pass
 * them to handlerResult, which separates success from failures the server reports. An expired
 * session, signalled by a 401 header or body code, goes to clearToken, which wipes the stored
 * login state and opens LoginActivity. One loading-dialog field is rebuilt by initLoadingDialog
 * before each show and is shared by popLoading, dismissLoading and the upload path.
 */
package com.galtanor.app.ui

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.SendMsgCodeParam
import com.galtanor.app.entity.UploadParams
import com.galtanor.app.http.GsonCallback
import com.galtanor.golib.ui.BaseActivity
import com.galtanor.golib.ui.ScanActivity
import com.galtanor.golib.widget.popup.dialog.KoDialog
import com.galtanor.golib.widget.popup.dialog.KoDialogBuilder
import com.galtanor.golib.widget.timer.CountDownTimerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import es.dmoral.toasty.Toasty
import java.io.File
import java.lang.reflect.Type

open class JhBaseActivity : BaseActivity() {

    /**
     * Overwritten on every openScanActivity call, including with null, and called only when a scan
     * returns a non-null code.
     */
    protected var scanResultListener: OnScanResultListener? = null

    /**
     * Serializes argJson with the shared Gson and posts it as the JSON body to HTTP_URL plus path.
     * gsonType must describe JhResponse<T> so GsonCallback can parse the reply. isCache picks
     * IF_NONE_CACHE_REQUEST instead of NO_CACHE. The full URL doubles as the request tag.
     */
    fun <T, K> upJsonRequest(
            path: String,
            argJson: K,
            gsonType: Type,
            isCache: Boolean = false,
            success: (Response<JhResponse<T>>) -> Unit,
            failure: (Response<JhResponse<T>>) -> Unit
    ) {
        val newUrl = "$HTTP_URL$path"
        OkGo.post<JhResponse<T>>(newUrl)
                .cacheMode(if (isCache) CacheMode.IF_NONE_CACHE_REQUEST else CacheMode.NO_CACHE)
                .tag(newUrl)
                .upJson(gson.toJson(argJson))
                .execute(object : GsonCallback<JhResponse<T>>(gsonType) {

                    override fun onSuccess(response: Response<JhResponse<T>>) {
                        // A "401" syscode header means the session has expired
                        val sysCode = response.headers().get("syscode")
                        // The header is checked before the body, so a 401 header ends the request
                        // without calling success or failure.
                        sysCode?.let {
                            if (sysCode == "401") {
                                clearToken()
                                return
                            }
                        }
                        handlerResult(response, success, failure)
                    }

                    // After a transport or parse error the loading dialog is dismissed. Unless the
                    // session expired, the error is toasted and failure runs. A 401 header skips
                    // the toast and failure.
                    override fun onError(response: Response<JhResponse<T>>) {
                        dismissLoading()
                        val sysCode = response.headers().get("syscode")
                        sysCode?.let {
                            if (sysCode == "401") {
                                clearToken()
                                return
                            }
                        }
                        Toasty.error(this@JhBaseActivity, response.body()?.toString() ?: "返回数据response.body()为null！").show()
                        failure.invoke(response)
                    }

                    // Runs before the request is sent. The token header is added only when the
                    // login flag is set and the token is non-empty.
                    override fun onStart(request: Request<JhResponse<T>, out Request<Any, Request<*, *>>>?) {
                        if (App.isLoginSuccess && App.token.isNotEmpty()) {
                            request?.headers("Authorization", "Bearer ${App.token}")
                        }
                    }
                })
    }

    /**
     * For example, a body with code 1 reaches success. Code 0 toasts msg, dismisses loading and
     * calls failure. Code 401 clears the session and calls neither callback. The success path
     * leaves the loading dialog for the caller to dismiss.
     */
    private fun <T> handlerResult(
            response: Response<JhResponse<T>>,
            success: (Response<JhResponse<T>>) -> Unit,
            failure: (Response<JhResponse<T>>) -> Unit
    ) {
        val result = response.body()
        if (result.code == 401) {
            clearToken()
            return
        }
        // Any code other than 1 is a failure reported by the server
        if (result.code != 1) {
            toastError(result.msg)
            dismissLoading()
            failure.invoke(response)
            return
        }
        success.invoke(response)
    }

    /**
     * Resets both in-memory login fields and deletes every row of the authorization table, then
     * opens LoginActivity and finishes this activity.
     */
    private fun clearToken() {
        toastError("登录时长过期，请重新登录!")
        App.isLoginSuccess = false
        App.token = ""
        App.daoSession.authroizeDao.deleteAll()
        startActivity(Intent(this@JhBaseActivity, LoginActivity::class.java))
        finish()
    }

    /**
     * Overload with no failure callback. It passes an empty lambda, so failures are still toasted
     * by handlerResult or onError.
     */
    fun <T, K> upJsonRequest(
            path: String,
            argJson: K,
            gsonType: Type,
            isCache: Boolean = false,
            success: (Response<JhResponse<T>>) -> Unit
    ) {
        upJsonRequest(path, argJson, gsonType, isCache, success) {
        }
    }

    /**
     * Replaced each time initLoadingDialog runs, so dismissLoading reaches only the most recently
     * built dialog.
     */
    private var dlgLoading: KoDialog? = null

    /**
     * isUpload picks the upload progress layout. Both cancel options are off, so the dialog must
     * be dismissed in code.
     */
    fun initLoadingDialog(isUpload: Boolean = false) {
        dlgLoading = KoDialogBuilder(this)
                .setLayoutRes(if (isUpload) R.layout.dialog_up_progress else R.layout.dialog_normal_progress)
                .setOutsideCancelable(false)
                .setCancelable(false)
                .build()
    }

    /**
     * Sends the image as the form field "file" together with the four UploadParams values, with
     * isSpliceUrl(true) set on the request. The upload dialog is built here and shown in onStart.
     */
    fun <T> uploadImage(
            imgPath: String,
            upParams: UploadParams,
            gsonType: Type,
            success: (Response<JhResponse<T>>) -> Unit
    ) {
        initLoadingDialog(true)
        OkGo.post<JhResponse<T>>("${HTTP_URL}UploadFiles/FileUpLoad")
                .cacheMode(CacheMode.NO_CACHE)
                .tag("${HTTP_URL}UploadFiles/FileUpLoad")
                .isSpliceUrl(true)
                .params("Url", upParams.Url)
                .params("IsOCR", upParams.IsOCR)
                .params("CommonID", upParams.CommonID)
                .params("FileTarget", upParams.FileTarget)
                .params("file", File(imgPath))
                .execute(object : GsonCallback<JhResponse<T>>(gsonType) {

                    // Dismisses the dialog before handlerResult runs. The failure callback is
                    // empty, so a server-reported failure only shows the toast.
                    override fun onSuccess(response: Response<JhResponse<T>>) {
                        dlgLoading?.dismiss()
                        handlerResult(response, success) {}
                    }

                    override fun onStart(request: Request<JhResponse<T>, out Request<Any, Request<*, *>>>?) {
                        dlgLoading?.showNow()
                        if (App.isLoginSuccess && App.token.isNotEmpty()) {
                            request?.headers("Authorization", "Bearer ${App.token}")
                        }
                    }

                    override fun onError(response: Response<JhResponse<T>>) {
                        dismissLoading()
                        toastError(response.body()?.toString() ?: "返回数据response.body()为null！")
                    }

                    override fun uploadProgress(progress: Progress) {
                    }
                })
    }

    /**
     * Builds a fresh non-upload dialog on every call and shows it.
     */
    fun popLoading() {
        initLoadingDialog(false)
        dlgLoading?.show()
    }

    fun dismissLoading() {
        dlgLoading?.dismiss()
    }

    /**
     * Requests a message code from path and drives the countdown view. A successful reply toasts
     * the server message, and a failed request resets the view through the failure lambda so the
     * user can ask again.
     */
    fun sendMsgCode(arg: SendMsgCodeParam, path: String, view: CountDownTimerView) {
        val type = object : TypeToken<JhResponse<String>>() {}.type
        upJsonRequest<String, SendMsgCodeParam>(
                path,
                arg,
                type,
                false, {
            val result = it.body()
            if (result.code != 1) {
                view.reset()
                toastError(result.msg)
            } else {
                toastSuccess(result.msg)
            }
        }
        ) {
            view.reset()
        }
    }

    interface OnScanResultListener {
        fun onSuccess(code: String)
    }

    /**
     * The listener is stored before launch so onActivityResult can deliver the scanned text.
     * REQUEST_CODE_SCAN identifies the reply.
     */
    fun openScanActivity(listener: OnScanResultListener? = null) {
        this.scanResultListener = listener
        val intent = Intent(this, ScanActivity::class.java)
        startActivityForResult(intent, ScanActivity.REQUEST_CODE_SCAN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only scan replies are handled here. A result other than RESULT_OK shows an error toast.
        // A successful scan toasts the code and passes it to the listener.
        if (requestCode == ScanActivity.REQUEST_CODE_SCAN) {
            if (Activity.RESULT_OK == resultCode) {
                val code = data?.getStringExtra(ScanActivity.RESULT_SCAN)
                code?.let {
                    Toasty.success(this, code).show()
                    scanResultListener?.onSuccess(code)
                    return
                }
                throw NullPointerException()
            }
            Toasty.error(this, "扫描出错").show()
        }
    }

    companion object {
        /**
         * The server base URL comes from the app.http.url system property, with a built-in
         * fallback. Paths are appended directly, so the base must end with a slash.
         */
        val HTTP_URL: String = System.getProperty("app.http.url", "http://app.logistics-host.example:8002/api/")
        /**
         * A single Gson instance, shared by every subclass, serializes request bodies.
         */
        val gson = Gson()
    }
}
