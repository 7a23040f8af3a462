/*
 * Drives a NumberProgressBar and a SwipeRefreshLayout from the load progress the WebView reports.
 * Both views are passed in at construction and held for the client's lifetime. onProgressChanged
 * writes each progress value to the bar and sets its visibility, while file chooser requests fall
 * through to the default WebChromeClient handling.
 */
package com.galtanor.golib.widget.webview

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.numberprogressbar.NumberProgressBar

open class BaseWebChromeClient : WebChromeClient {
    protected var progressBar: NumberProgressBar
    protected var srlRefresh: SwipeRefreshLayout

    constructor(progressBar: NumberProgressBar, srlRefresh: SwipeRefreshLayout) : super() {
        this.progressBar = progressBar
        this.srlRefresh = srlRefresh
    }


    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressBar.setProgress(newProgress)
        // Loading counts as finished only at 100. The bar is then hidden and the refresh spinner
        // stops; the next load's progress shows the bar again.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE)
            srlRefresh.setRefreshing(false)
        } else {
            progressBar.setVisibility(View.VISIBLE)
        }
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // The default WebChromeClient returns false here, so no chooser is shown and the page's
        // file input gets no result.
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
