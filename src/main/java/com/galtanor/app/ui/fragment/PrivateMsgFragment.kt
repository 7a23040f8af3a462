/*
 * Shows a paged list of private message items filtered by a send-time date range, relying on
 * PagerListFragment to fetch and page the data. Two date TextViews hold the range as plain text,
 * and getPagerParams reads that text on every request, so what is displayed is exactly what gets
 * queried. The search button resets paging and reloads with the current range. Tapping an item
 * opens a WebViewFragment on that item's msgUrl.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.adapter.PrivateMsgAdapter
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.PrivateMsgItem
import com.galtanor.app.entity.QueryDatePrivateMsg
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.golib.utils.DateUtils

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

class PrivateMsgFragment : PagerListFragment<PrivateMsgItem>() {
    companion object {
        fun newInstance(
        ): PrivateMsgFragment {
            val args = Bundle()
            val fragment = PrivateMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    override fun initViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_private_msg, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                _mActivity.onBackPressed()
            }
        })

        // The !! inside the listener reads the field, which is already assigned by the time any
        // click can happen.
        tvStartDate = view.findViewById<TextView>(R.id.tvStartDate).apply {
            setOnClickListener { popDeateDialog(tvStartDate!!) }
        }

        tvEndDate = view.findViewById<TextView>(R.id.tvEndDate).apply {
            setOnClickListener { popDeateDialog(tvEndDate!!) }

        }
        // Defaults the range to six months back through today; getPagerParams dereferences both
        // fields with !!, so it must only run after initViews has set them.
        tvStartDate!!.text = DateUtils.format(DateUtils.lastXmonth(6))
        tvEndDate!!.text = DateUtils.format(Date())
        view.findViewById<TextView>(R.id.tvSearch).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Back to page 1 so the new range starts from its first page instead of continuing
                // the old range's paging.
                currentPage =1
                isFirstLoad = true
                popLoading()
                loadInfo()
            }

        })
        return view
    }

    override fun getListAdapter(datas: ArrayList<PrivateMsgItem>): BaseQuickAdapter<PrivateMsgItem, BaseViewHolder> {
        adapter =
            PrivateMsgAdapter(R.layout.rv_item_private_msg, datas).apply {
                openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
                setOnItemClickListener { adapter, view, position ->
                val fragment: WebViewFragment =
                    WebViewFragment.newInstance().apply {
                        configure(WebViewConfig()
                                .apply {
                                    title = "异常详情"

                                    // position indexes the adapter's current data, cast back to
                                    // PrivateMsgItem.
                                    url = (adapter.data[position] as PrivateMsgItem).msgUrl
                                })
                    }
                    start(fragment)

                }
        }

        return adapter!!
    }

    override fun getPath(): String = "JHMessage/GetPage"

    /**
     * The anonymous TypeToken subclass keeps the full generic type for Gson, which a plain class
     * literal would lose to erasure.
     */
    override val type: Type get() = object : TypeToken<JhResponse<ArrayList<PrivateMsgItem>>>(){}.type

    override fun getPagerParams(): PagerQueryRequest<Any> {
        val pagerParams = super.getPagerParams()
        val startTime = tvStartDate!!.text.toString()
        val endTime = tvEndDate!!.text.toString()
      // Dates are sent as the displayed strings, unparsed and unchecked.
      pagerParams.query = QueryDatePrivateMsg(SEGT_SendTime = startTime,SELTT_SendTime = endTime)
        return pagerParams
    }


}
