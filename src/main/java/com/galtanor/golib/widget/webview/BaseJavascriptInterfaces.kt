/*
 * Exposes native calls to page JavaScript once this object is registered on a WebView: only
 * methods marked @JavascriptInterface are callable from script, and copyToClipboard passes the
 * text to ApkUtils with the held context.
 */
package com.galtanor.golib.widget.webview

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.galtanor.golib.utils.ApkUtils

/**
 * 网页中调用本地的基类
 */

open class BaseJavascriptInterfaces(protected var context: Context, protected var webView: WebView) {
    /**
     * Javascript获取手机用户信息
     */
    @JavascriptInterface
    fun getUserInfo(): String {
        return ""
    }


    /**
     * 复制到剪切板
     *
     * @param text
     */
    @JavascriptInterface
    fun copyToClipboard(text: String) {
        ApkUtils.copyToClipboard(context, text)
    }
}
