/*
 * Intercepts page navigations so that payment and phone links go to other apps. WeChat and Alipay
 * pay URLs, matched by prefix, are sent as ACTION_VIEW intents through the held context, and tel
 * links go to ApkUtils.dial. Each of these returns true, so the WebView does not load them itself.
 */
package com.galtanor.golib.widget.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.galtanor.golib.utils.ApkUtils

/**
 * 网页加载监听类
 * 1.支付宝微信支付
 * 2.打电话
 *
 */

open class BaseWebViewClient(protected var context: Context) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request!!.url.toString()
        if (url.startsWith("weixin://wap/pay?")) {// 微信支付
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            return true
        } else if (url.startsWith("alipays://platformapi/startApp?")) {// 支付宝支付
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            return true
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.host
        // scheme!! throws for a URL without a scheme, and a localAccess URL whose query names are
        // non-null skips the tel check.
        if (!(scheme!!.equals("localAccess", ignoreCase = true) && uri.queryParameterNames != null)) {
            if (scheme == "tel") {//拨打电话
                // "tel:10086" has no host, only "tel://10086" has one.
                ApkUtils.dial(context, host ?: uri.schemeSpecificPart)
                return true
            }
        }

        // Returning false lets the WebView load every other URL itself.
        return false
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
    }
}
