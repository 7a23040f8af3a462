/*
 * Shows the user's income as a header summary plus a paged list, both filtered by a date range. On
 * view creation it fetches the totals and the first list page, then sets the parent MainFragment's
 * title bar. Tapping either date label opens a picker, and picking a date resets paging and
 * reloads both parts. The header request uses the startTime and endTime fields, while the list
 * request reads the two date labels.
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
import com.jaeger.library.StatusBarUtil
import com.galtanor.app.R
import com.galtanor.app.adapter.IncomeAdapter
import com.galtanor.app.entity.IncomeItem
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.QueryDate
import com.galtanor.app.entity.TotalIncom
import com.galtanor.golib.utils.DateUtils
import com.galtanor.golib.widget.timepicker.TimePicker
import kotlinx.android.synthetic.main.fragment_my_money.*

import java.lang.reflect.Type
import java.util.ArrayList

/**
 * The base class does the paging, and this class supplies the layout, query, parse type, adapter
 * and endpoint.
 */
class MyMoneyFragment : PagerListFragment<IncomeItem>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadTotalIncom()
        loadInfo()
        (parentFragment as MainFragment).setTitleBar(R.mipmap.ico_left_1, R.mipmap.ico_right_1, R.mipmap.ico_plus_sign_white, "我的收益", 0x40A3F3)
    }

    /**
     * 顶部总收益。累积收单等信息
     */
    private fun loadTotalIncom() {


        // Asks for page 1 with size 10. Until a date is picked, startTime and endTime are empty
        // strings.
        val param = PagerQueryRequest(1, 10, "", QueryDate(startTime, endTime))
        // A Gson TypeToken keeps the generic type JhResponse<TotalIncom>, which type erasure would
        // otherwise lose when the response is parsed.
        val type = object : TypeToken<JhResponse<TotalIncom>>() {}.type
        upJsonRequest<TotalIncom, Any>("JHOrder/Income", param, type) { response ->
            val info = response.body().data
            // `!!` throws if the response has no data. The date labels are then overwritten with
            // the range the server reports.
            tvMoneyValue.text = info!!.totalPrice.toString()
            tvTotalOrders.text = "累计收单:(" + info.totalNum + "次)"
            tvStartDate.text = DateUtils.format(info.fromTime)
            tvEndDate.text = DateUtils.format(info.toTime)
        }
    }

    /**
     * These fields hold the picked dates, and only loadTotalIncom reads them.
     */
    private var startTime = ""
    private var endTime = ""
    /**
     * 日期选择框
     *
     */
    private fun popupDeateDialog(tv: TextView) {
        TimePicker.show(context, booleanArrayOf(true, true, true, false, false, false)) { date, v ->
            tv.text = DateUtils.format(date)
            // The tapped label's id picks which bound to store, so each picked date updates only
            // its own field.
            when (tv.id) {
                R.id.tvStartDate -> startTime = tv.text.toString()
                R.id.tvEndDate -> endTime = tv.text.toString()
            }

            // Paging state is reset before reloading, so the list starts again from page 1 under
            // the new range.
            currentPage = 1
            isFirstLoad = true
            loadTotalIncom()
            loadInfo()
        }
    }

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val parentView = inflater.inflate(R.layout.fragment_my_money, container, false)
        // Change status bar color
        StatusBarUtil.setColor(activity, 0xFF339DF2.toInt(), 0)
        // The lambdas use the synthetic view properties, which are looked up on click, after the
        // view is attached.
        parentView.findViewById<TextView>(R.id.tvStartDate).setOnClickListener { popupDeateDialog(tvStartDate) }
        parentView.findViewById<TextView>(R.id.tvEndDate).setOnClickListener { popupDeateDialog(tvEndDate) }

        return parentView
    }

    /**
     * Keeps the base paging values and replaces only the query with the date labels' text. These
     * locals shadow the startTime and endTime fields.
     */
    override fun getPagerParams(): PagerQueryRequest<Any> {

        val params = super.getPagerParams()
        val startTime = tvStartDate.text.toString()
        val endTime = tvEndDate.text.toString()
        params.query = QueryTime(startTime, endTime)
        return params
    }

    data class QueryTime(var FromTime: String, var ToTime: String)

    override val type: Type get() {

        return object : TypeToken<JhResponse<ArrayList<IncomeItem>>>() {}.type
    }

    /**
     * The new adapter is also stored in the inherited adapter property before it is returned.
     */
    override fun getListAdapter(datas: ArrayList<IncomeItem>): BaseQuickAdapter<IncomeItem, BaseViewHolder> {

        adapter = IncomeAdapter(R.layout.rv_item_mymoney, datas)
        return adapter!!
    }

    /**
     * The list endpoint, which is separate from the JHOrder/Income summary call.
     */
    override fun getPath(): String {

        return "JHOrder/GetPageIncome"
    }

    companion object {
        /**
         * The arguments bundle is empty, so the fragment needs no inputs.
         */
        fun newInstance(): MyMoneyFragment {
            val args = Bundle()
            val fragment = MyMoneyFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
