package com.galtanor.app.http

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.galtanor.golib.widget.webview.BaseJavascriptInterfaces

/**
 * The app's JS bridge, registered as "app" in the web views: golib's calls plus the app's own.
 */
class JavaScriptInterfaces(context: Context, webView: WebView) : BaseJavascriptInterfaces(context, webView) {

    /**
     * Called by the account-cancellation page once the account is gone: MainActivity's
     * LogoffExitReceiver then takes the user back to the login screen.
     */
    @JavascriptInterface
    fun exitLogin() {
        context.sendBroadcast(Intent("com.galtanor.app.exit").setPackage(context.packageName))
    }
}
