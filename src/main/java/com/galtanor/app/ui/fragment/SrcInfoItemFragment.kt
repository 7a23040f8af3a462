/*
 * Shows a paged, pull-to-refresh list of SrcInfoItem records fetched from "JHOrder/GetPageSource",
 * filtered by the order type given at construction and by a sort string and query object that
 * reload can replace. Each entry point (view creation, swipe refresh, load-more, refresh, reload)
 * adjusts currentPage, isRefresh and isFirstLoad and then calls loadSrc. The loadSrc callback
 * reads those flags to choose between building a new adapter, replacing its rows, or appending a
 * page. Row taps open OrderDetailFragment, and child-view taps open SurePayFragment for a result,
 * both started through the grandparent MainFragment.
 */
package com.galtanor.app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.adapter.SrcInfoAdapter
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.SrcInfoItem
import com.galtanor.app.entity.SrcInfoQueryType

class SrcInfoItemFragment(orderType: Int = -1) :
    JHBaseFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    private var recyclerView: RecyclerView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var noDataView: View? = null

    private var adapter: SrcInfoAdapter? = null
    /**
     * Overwritten by every response; load-more stops once currentPage passes it.
     */
    private var totalPage: Int = 0
    private var currentPage = 1
    /**
     * Also the threshold in onLoadMoreRequested: if fewer rows than this are shown, paging ends
     * without a request.
     */
    private var pageSize = 5
    /**
     * Only matters when isFirstLoad is false: true replaces the adapter's rows, false appends
     * them.
     */
    private var isRefresh: Boolean = true
    /**
     * While true, the next response builds a fresh adapter instead of reusing the current one.
     */
    private var isFirstLoad: Boolean = true
    /**
     * Sent with every request until reload replaces it.
     */
    private var sortType: String = "AddressRange desc"
    private var orderType: Int = -1
    private var queryParams = SrcInfoQueryType()

    init {
        this.orderType = orderType
        queryParams.OrderType = this.orderType
        // Kept in the arguments too, so a page the system re-creates gets its order type back.
        arguments = Bundle().apply { putInt("orderType", orderType) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.vp_src_info_item, container, false)
        // The non-null assertion relies on arguments holding "orderType", which the init block
        // sets.
        orderType = arguments!!.getInt("orderType")
        queryParams.OrderType = orderType
        recyclerView = view.findViewById(R.id.rvList)
        recyclerView!!.layoutManager = LinearLayoutManager(getContext())

        swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.srlSwipe)
        swipeLayout!!.setColorSchemeColors(Color.BLUE)
        swipeLayout!!.setOnRefreshListener(this)

        // Inflated with the list's parent only for layout params and left unattached; setEmptyView
        // attaches it when a response is empty.
        noDataView = inflater.inflate(R.layout.view_empty_view, recyclerView?.parent as ViewGroup, false)
        noDataView?.setOnClickListener {
            popLoading()
            onRefresh()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadSrc()
    }

    override fun onRefresh() {
        // isFirstLoad is set below, so the response builds a new adapter rather than taking the
        // isRefresh branch.
        adapter?.setEnableLoadMore(false)
        currentPage = 1
        isRefresh = true
        isFirstLoad = true
        loadSrc()
    }

    /**
     * Swipe refresh is disabled while a page loads and re-enabled when paging ends or the page is
     * appended. For example, with 3 rows shown, 3 < 5 ends paging with no request. With 10 rows
     * and totalPage 2, currentPage becomes 3 > 2, which also ends paging.
     */
    override fun onLoadMoreRequested() {
        isRefresh = false
        swipeLayout!!.isEnabled = false
        currentPage++
        if (adapter!!.data.size < pageSize) {
            adapter!!.loadMoreEnd(true)
            swipeLayout!!.isEnabled = true
        } else {
            if (currentPage > totalPage) {
                adapter!!.loadMoreEnd(true)
                swipeLayout!!.isEnabled = true
            } else {
                loadSrc()
            }
        }
    }

    /**
     * Clears the visible rows at once so stale rows do not show while page 1 reloads into a new
     * adapter.
     */
    fun refresh() {
        if (adapter != null) {
            adapter?.data!!.clear()
            adapter?.notifyDataSetChanged()
        }
        isFirstLoad = true
        currentPage = 1
        loadSrc()
    }

    /**
     * The caller's OrderType is overwritten with this page's own, so one query object can serve
     * pages of different order types.
     */
    fun reload(sortType: String, queryParams: SrcInfoQueryType) {
        this.queryParams = queryParams
        this.queryParams.OrderType = this.orderType
        currentPage = 1
        isFirstLoad = true
        this.sortType = sortType
        loadSrc()
    }

    private fun loadSrc() {

        // Built from the current page state, so callers must set currentPage and the flags before
        // calling.
        val request =
            PagerQueryRequest(currentPage, pageSize, sortType, queryParams)

        val type =
            object : TypeToken<JhResponse<ArrayList<SrcInfoItem>>>() {}.type
        upJsonRequest<ArrayList<SrcInfoItem>, Any>(
            "JHOrder/GetPageSource", request, type
        ) { response ->
            dismissLoading()
            totalPage = response.body().totalPage

            if (isFirstLoad) {
                isFirstLoad = false
                // The child-click listener below goes on the list once, with the first adapter.
                val isFirstAdapter = adapter == null

                if (adapter != null) {
                    adapter!!.data.clear()
                }
                // Built from this response's list; row clicks below keep reading from this same
                // response.
                adapter = SrcInfoAdapter(
                    R.layout.rv_item_src_info,
                    response.body().data!!
                )
                adapter!!.openLoadAnimation(BaseQuickAdapter.SCALEIN)

                adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        // Uses the list captured when the adapter was built, so positions past its
                        // rows, such as appended pages, reach the toast branch.
                        val data = response.body().data!!
                        val size = data.size
                        if (position >= size) {
                            toastError("size=$size,index=$position")
                            return
                        }
                        val srcInfoDetailFragment = OrderDetailFragment.newInstance()
                        srcInfoDetailFragment.arguments!!.putString("code", data[position].code)
                        (parentFragment!!.parentFragment as MainFragment)
                            .start(srcInfoDetailFragment)
                    }
                })

                if (isFirstAdapter) recyclerView!!.addOnItemTouchListener(object : OnItemChildClickListener() {
                    override fun onSimpleItemChildClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                        // Tag 1 marks a view already tapped, so further taps on it start no more
                        // payment pages.
                        if (view?.tag == 1) {
                            return
                        }
                        view?.tag = 1
                        // 跳转去支付
                        val surePayFragment = SurePayFragment.newInstance()
                        // The non-null assertion relies on newInstance giving the fragment an
                        // arguments bundle.
                        surePayFragment.arguments!!.putString(
                            "code",
                            (adapter!!.data[position] as SrcInfoItem).code
                        )
                        surePayFragment.arguments!!.putBoolean(
                            "infoPriceIsOnline ",
                            (adapter.data[position] as SrcInfoItem).infoPriceIsOnline
                        )
                        surePayFragment.arguments!!.putFloat(
                            "infoPrice",
                            (adapter.data[position] as SrcInfoItem).infoPrice
                        )

                        (parentFragment!!.parentFragment as MainFragment)
                            .startForResult(surePayFragment, 33)
                    }
                })

                recyclerView!!.adapter = adapter

                // Reaching the list's end now calls onLoadMoreRequested on this fragment.
                adapter!!.setOnLoadMoreListener(this@SrcInfoItemFragment, recyclerView)
                adapter!!.isFirstOnly(false)
                recyclerView!!.adapter = adapter
                swipeLayout!!.isRefreshing = false
            } else {

                if (isRefresh) {
                    adapter!!.setNewData(response.body().data!!)
                    swipeLayout!!.isRefreshing = false
                    adapter!!.setEnableLoadMore(true)
                } else {
                    // loadMoreComplete lets the adapter request the next page, and swipe is
                    // re-enabled after being disabled in onLoadMoreRequested.
                    adapter!!.addData(response.body().data!!)
                    adapter!!.loadMoreComplete()
                    swipeLayout!!.isEnabled = true
                }
            }

            // A View can have only one parent, so the empty view is detached from any earlier
            // parent before it is set again.
            if ((response.body().data != null && response.body().data!!.size == 0)) {
                if (noDataView?.parent != null) {
                    (noDataView?.parent as ViewGroup).removeView(noDataView)
                }
                adapter?.setEmptyView(noDataView)
            }
        }
    }
}
