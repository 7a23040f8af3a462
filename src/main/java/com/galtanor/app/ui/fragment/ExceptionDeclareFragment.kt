/*
 * Shows a paged list of exception entries filtered by a start and end date, and opens a detail
 * page for a tapped entry. initViews builds the screen, sets the default date range and wires the
 * search button to reset paging and reload. getPagerParams adds the two dates shown on screen to
 * the base page parameters, getPath names the endpoint, and type tells Gson how to decode the
 * reply. A tapped row opens a WebViewFragment on the item's detail URL, and that page's right
 * button opens CommitExceptionFragment with the item attached.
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
import com.galtanor.app.adapter.ExceptionAdapter
import com.galtanor.app.entity.ExceptionItem
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.QueryDateException
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.golib.utils.DateUtils
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

/***
 * 異常申報
 */
class ExceptionDeclareFragment : PagerListFragment<ExceptionItem>() {

    /**
     * Kept so getPagerParams can read the dates at request time; they are set in initViews, so the
     * !! reads there need initViews to have run first.
     */
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_exception_declare, container, false)

        view.findViewById<TextView>(R.id.tvBack).setOnClickListener {
            _mActivity.onBackPressed()
        }

        tvStartDate = view.findViewById<TextView>(R.id.tvStartDate)
        tvStartDate!!.setOnClickListener { v ->
            popDeateDialog(v as TextView)
        }
        tvEndDate = view.findViewById<TextView>(R.id.tvEndDate)
        tvEndDate!!.setOnClickListener { v ->
            popDeateDialog(v as TextView)
        }
        // Default range runs from six months back (DateUtils.lastXmonth(6)) to today, both written
        // by DateUtils.format.
        tvStartDate!!.text = DateUtils.format(DateUtils.lastXmonth(6))
        tvEndDate!!.text = DateUtils.format(Date())

        view.findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            // Paging state is reset before loading, so the search starts again at the first page
            // with the dates now on screen.
            currentPage = 1
            isFirstLoad = true
            popLoading()
            loadInfo()
        }

        return view
    }

    override fun getPagerParams(): PagerQueryRequest<Any> {
        val pagerParams = super.getPagerParams()

        // The dates are sent exactly as the fields display them.
        val startDate = tvStartDate!!.text.toString()
        val endDate = tvEndDate!!.text.toString()
        pagerParams.query = QueryDateException(startDate, endDate)

        return pagerParams
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, which erasure would otherwise
     * drop, so Gson can build ExceptionItem objects inside the list.
     */
    override val type: Type get() {
        return object : TypeToken<JhResponse<ArrayList<ExceptionItem>>>() {

        }.type
    }

    override fun getListAdapter(datas: ArrayList<ExceptionItem>): BaseQuickAdapter<ExceptionItem, BaseViewHolder> {
        adapter = ExceptionAdapter(R.layout.rv_item_private_msg, datas)

        adapter!!.setOnItemClickListener { adapter, view, position ->

            val fragment = WebViewFragment.newInstance()
            // The lambda's adapter parameter hides the field of the same name, and the row is read
            // from its data at the tapped position.
            val item = adapter!!.data[position] as ExceptionItem

            val config = WebViewConfig()

            config.let {
                it.title = "异常详情"
                it.righBtnText = "我要申报"
                it.url = item.exceptionDetailUrl
                it.listener = object : WebViewFragment.OnClickRightButtonListener {
                    override fun onClick(tv: TextView) {
                        val fragment = CommitExceptionFragment.newInstance()
                        // The item is stored under the key "ExceptionItem"; the !! expects
                        // newInstance to have set arguments.
                        with(fragment.arguments!!) {
                            putSerializable("ExceptionItem", item)
                        }
                        start(fragment)
                    }
                }
            }

            fragment.configure(config)

            start(fragment)
        }
        return adapter!!
    }


    override fun getPath(): String {
        return "Exception/GetPage"
    }

    companion object {
        /**
         * An empty Bundle is attached so that arguments is never null for this fragment.
         */
        fun newInstance(): ExceptionDeclareFragment {
            val bundle = Bundle()
            val fragment = ExceptionDeclareFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


}
