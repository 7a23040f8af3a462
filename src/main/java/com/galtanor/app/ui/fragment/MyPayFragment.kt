/*
 * Shows the user's payments as a paged list filtered by two date labels. initViews sets up back
 * navigation on the title, tap handlers on the date labels and their default text, and a search
 * button that resets paging and reloads. getPagerParams turns the label text into a QueryPayDate
 * for each request, so the labels alone hold the filter state.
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
import com.galtanor.app.adapter.MyPayAdapter
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.MyPayItem
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.QueryPayDate
import com.galtanor.golib.utils.DateUtils

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Date

class MyPayFragment : PagerListFragment<MyPayItem>() {

    /**
     * Both labels are null until initViews runs, and later methods unwrap them with `!!`.
     */
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val parent = inflater.inflate(R.layout.fragment_my_pay, container, false)

        // This id comes from the library module's resources, not the app's. Tapping it goes back.
        parent.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener { _mActivity.onBackPressed() }
        tvStartDate = parent.findViewById(R.id.tvStartDate)
        tvStartDate!!.setOnClickListener{popDeateDialog(it as TextView) }

        tvEndDate = parent.findViewById(R.id.tvEndDate)
        tvEndDate!!.setOnClickListener { popDeateDialog(it as TextView)  }

        // Both bounds are filled in before any request, so the first load is already filtered.
        tvStartDate!!.text = DateUtils.format(DateUtils.lastXmonth(6))
        tvEndDate!!.text = DateUtils.format(Date())
        // Page and first-load flags are reset before loadInfo, so a search always restarts from
        // the first page.
        parent.findViewById<TextView>(R.id.tvSearch).setOnClickListener{ currentPage = 1
            isFirstLoad = true
            popLoading()
            loadInfo() }

        return parent
    }

    /**
     * Reads the current label text each time it is called, so an edited date takes effect on the
     * next load.
     */
    override fun getPagerParams(): PagerQueryRequest<Any> {
        val params = super.getPagerParams()
        val startTime = tvStartDate!!.text.toString()
        val endTime = tvEndDate!!.text.toString()
        params.query = QueryPayDate(startTime, endTime)
        return params
    }

    /**
     * The Gson TypeToken keeps JhResponse<ArrayList<MyPayItem>> at runtime for parsing list
     * responses.
     */
    override val type: Type get() {
        return object : TypeToken<JhResponse<ArrayList<MyPayItem>>>() {}.type
    }

    /**
     * Assigns the inherited adapter property as well as returning it.
     */
    override fun getListAdapter(datas: ArrayList<MyPayItem>): BaseQuickAdapter<MyPayItem, BaseViewHolder> {

        adapter = MyPayAdapter(R.layout.rv_item_my_pay, datas)
        return adapter!!
    }

    /**
     * Overrides the base divider height with 20.
     */
    override val dividerHeight: Int get() {
        return 20
    }

    override fun getPath(): String {

        // The endpoint for the paged payment list.
        return "JHPay/GetPage"
    }

    companion object {
        fun newInstance(): MyPayFragment {
            val args = Bundle()
            val fragment = MyPayFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
