/*
 * Shows the page named by the "url" extra in a WebView and closes when the title is tapped.
 */
package com.galtanor.app.ui

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.galtanor.app.R

class WebActivity : JhBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<WebView>(R.id.webView).run {
            // The default WebViewClient keeps link navigation inside this WebView instead of
            // handing it to a browser.
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
            loadUrl(intent.getStringExtra("url"))
        }

        findViewById<TextView>(R.id.tvTitle).run {
            setOnClickListener {
                finish()
            }
        }
    }
}
