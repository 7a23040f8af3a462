/*
 * Shows a titled list of PreviewItem rows with back and edit buttons; subclasses supply title and
 * onEdit and fill the list by calling setData once onCreateView has set recyclerView. Tapping a
 * child view in a row either dials the row's content as a phone number or opens WebViewFragment
 * with the row's redirectUrl under the same title.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.galtanor.app.R
import com.galtanor.app.adapter.PreviewAdapter
import com.galtanor.app.entity.PreviewItem
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.golib.utils.ApkUtils
import com.luck.picture.lib.decoration.RecycleViewDivider

abstract class PreviewFragment : JHBaseFragment() {
    protected var recyclerView: RecyclerView? = null
    protected var tvEdit: TextView? = null
    abstract fun title(): String
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_preview_info, container, false)
        val tvTitle = view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle)
        tvTitle.text = title()
        val tvBack = view.findViewById<TextView>(R.id.tvBack)
        // The back button defers to the host activity's back handling.
        tvBack.setOnClickListener {
            //返回
            _mActivity.onBackPressed()
        }
        tvEdit = view.findViewById<TextView>(R.id.tvEdit)
        // Editing is left entirely to the subclass.
        tvEdit!!.setOnClickListener { onEdit() }
        recyclerView = view.findViewById<RecyclerView>(R.id.rvInfo)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // The divider is fixed at height 2 with an opaque light colour; the Long mask is converted
        // to Int.
        recyclerView!!.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 2, 0xeceef0 or 0xFF000000.toInt()))
        recyclerView!!.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The cast relies on setData having installed a PreviewAdapter; before that there
                // are no rows to click.
                val previewAdapter = adapter as PreviewAdapter
                // isPhoneCall picks between dialing the row's content and opening its redirectUrl.
                if (previewAdapter.data[position].isPhoneCall) {
                    ApkUtils.dial(context, previewAdapter.data[position].content)
                } else {
                    val fragment = WebViewFragment.newInstance()
                    val config = WebViewConfig()
                    config.title = title()
                    config.url = previewAdapter.data[position].redirectUrl
                    fragment.configure(config)
                    startBrotherFragment(fragment)
                }
            }
        })
        return attachToSwipeBack(view)
    }

    abstract fun onEdit()
    /**
     * Needs recyclerView from onCreateView, so it must run after it; each call builds a new
     * adapter that replaces the previous rows.
     */
    fun setData(items: List<PreviewItem>) {
        val adapter = PreviewAdapter(R.layout.rv_item_order_detail, items)
        adapter.isFirstOnly(false)
        adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
        recyclerView!!.adapter = adapter
    }
}
