/*
 * Shows a web page in a child web view fragment, under a title bar with an optional right button.
 * configure must be called before onViewCreated, which then applies the stored config's title,
 * right-button text and URL; without a config it only shows an error toast. Right-button clicks go
 * to the config's listener.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtanor.app.R
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.app.http.JavaScriptInterfaces
import com.galtanor.golib.R as KR
import com.galtanor.golib.widget.webview.BaseWebViewFgrament

open class WebViewFragment : JHBaseFragment(), View.OnClickListener {

    interface OnClickRightButtonListener {
        fun onClick(tv: TextView)
    }

    companion object {
        fun newInstance() = WebViewFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    protected lateinit var fragWeb: BaseWebViewFgrament
    private var config: WebViewConfig? = null
    protected lateinit var tvTitle: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        // Tapping the title acts as the back button.
        view.findViewById<TextView>(KR.id.tvTitle).run {
            setOnClickListener {
                _mActivity.onBackPressed()
            }
        }

        // The web view fragment is declared in the layout, so it is found through the child
        // fragment manager.
        fragWeb = childFragmentManager.findFragmentById(R.id.fragWebView) as BaseWebViewFgrament
        fragWeb.setJavaScriptInterfaces(JavaScriptInterfaces(context, fragWeb.getWebview()))
        tvTitle = view.findViewById(KR.id.tvTitle)
        view.findViewById<TextView>(R.id.tvRightBtn).setOnClickListener(this)
        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        config ?: return toastError("请先调用config()方法对WebView进行初始化")
        configure(config!!)
        tvTitle.text = config!!.title
        view.findViewById<TextView>(R.id.tvRightBtn).text = config!!.righBtnText
        // Empty right-button text hides the button.
        if (config!!.righBtnText.isEmpty()) view.findViewById<TextView>(R.id.tvRightBtn).visibility =
            View.GONE

        fragWeb.loadUrl(config!!.url)
    }

    fun configure(config: WebViewConfig) {
        this.config = config
    }

    override fun onClick(v: View?) {
        // Only the right button registers this listener, so the cast sees a TextView; with no
        // config or listener nothing happens.
        config?.listener?.onClick(v as TextView)
    }

}
