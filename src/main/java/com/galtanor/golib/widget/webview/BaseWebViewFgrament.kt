/*
 * Hosts a WebView in a fragment, with a progress bar and pull-to-refresh. onCreateView inflates
 * the layout and looks up the three views, then initView configures the settings and attaches
 * BaseWebChromeClient and a JavaScript bridge named by callName. The load, refresh and interface
 * methods all rely on that view having been created. Pulling down reloads the page, and the chrome
 * client stops the spinner when progress reaches 100.
 */
package com.galtanor.golib.widget.webview

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.numberprogressbar.NumberProgressBar
import com.galtanor.golib.R
import com.galtanor.golib.ui.fragment.BaseFragment

open class BaseWebViewFgrament(var callName: String = "app") : BaseFragment(),
        SwipeRefreshLayout.OnRefreshListener {
    protected var webView: WebView? = null
    protected var progressBar: NumberProgressBar? = null
    protected var srlRefresh: SwipeRefreshLayout? = null
    protected var url = ""
    protected var javascriptInterfaces: BaseJavascriptInterfaces? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_base_webview, container, false)
        webView = view.findViewById<View>(R.id.webView) as WebView
        progressBar = view.findViewById(R.id.progressBar)
        srlRefresh = view.findViewById(R.id.srlRefresh)
        // initView must run after all three findViewById calls, since it dereferences each view
        // with !!.
        initView()
        return attachToSwipeBack(view)
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected fun initView() {
        srlRefresh!!.setOnRefreshListener(this)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView!!.webViewClient = WebViewClient()
        val setting = webView!!.settings

        setting.javaScriptEnabled = true
        setting.setSupportZoom(true)
        setting.useWideViewPort = true
        setting.builtInZoomControls = true
        setting.displayZoomControls = false
        setting.domStorageEnabled = true
        setting.blockNetworkImage = false

        // Pages loaded from file URLs cannot use script to read other files or other origins.
        setting.allowFileAccessFromFileURLs = false
        setting.allowUniversalAccessFromFileURLs = false

        setting.loadWithOverviewMode = false
        setting.javaScriptCanOpenWindowsAutomatically = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        webView!!.webChromeClient = BaseWebChromeClient(progressBar!!, srlRefresh!!)

        // getJavaScriptInterface is open, so a subclass can supply its own bridge; script reaches
        // it as window.<callName>, which defaults to app.
        webView!!.addJavascriptInterface(getJavaScriptInterface(), callName)
    }

    /**
     * 加载url
     *
     * @param url
     */
    fun loadUrl(url: String) {
        if (url.isEmpty()) {
            toastError("要加载的网址不能为空")
            return
        }
        this.url = url
        webView?.loadUrl(this.url)
    }

    /**
     * 加载html
     *
     * @param html
     */
    fun loadDataWithBaseURL(html: String) {
        // A null base URL gives the page the origin about:blank, so relative links in the HTML do
        // not resolve.
        webView?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    override fun onRefresh() {
        webView?.reload()
    }

    fun setJavaScriptInterfaces(interfaces: BaseJavascriptInterfaces?) {
        this.javascriptInterfaces = interfaces
        // Registering under the same callName replaces the earlier object, and script sees it only
        // after the next page load.
        webView!!.addJavascriptInterface(interfaces, callName)
    }

    open fun getJavaScriptInterface(): BaseJavascriptInterfaces {
        // Needs a created view, otherwise !! throws.
        return BaseJavascriptInterfaces(context, webView!!)
    }

    fun getWebview():WebView{
        return webView!!
    }

}
