/*
 * Shows the user's earlier publications as a paged list loaded from "JHEmptyCar/GetPage", with
 * swipe-to-refresh and load-more. reload, onRefresh and onLoadMoreRequested set currentPage,
 * isRefresh and isFirstLoad, then call loadHistoryList, whose callback reads those flags to decide
 * whether to build the adapter, replace its data or append to it. The first response creates the
 * adapter, so the paths that use adapter with !! need a reply to have arrived first. Child clicks
 * on an item either open PubNewCarFragment to edit that item or cancel it, and a successful cancel
 * reloads from page one.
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
import com.galtanor.app.adapter.HistoryPubAdapter
import com.galtanor.app.entity.HistoryPubItem
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.PubCommon
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.lzy.okgo.model.Response

class HistoryPubListFragment : JHBaseFragment(),
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private var recyclerView: RecyclerView? = null
    private var adapter: HistoryPubAdapter? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var noDataView: View? = null
    private var currentPage = 1
    /**
     * Page size sent with every request, and also the item count the first page must reach before
     * onLoadMoreRequested will ask for more.
     */
    private var pageSize = 5
    private var totalPage = 0
    private var isRefresh = true
    /**
     * Stays true until a response builds the adapter, and reload sets it again so the next reply
     * builds a new adapter.
     */
    private var isFirstLoad = true

    companion object {
        fun newInstance() = HistoryPubListFragment().apply {
            // An empty Bundle is set here so callers can put extras into arguments without a null
            // check.
            arguments = Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.vp_history_pub, container, false)
        recyclerView = view.findViewById(R.id.rvList)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // OR with 0xFF000000 sets the alpha bits, so the divider colour is fully opaque.
        recyclerView!!.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 30, 15066597 or 0xFF000000.toInt()))
        //添加子控件点击事件
        recyclerView!!.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when (view?.id) {
                    R.id.tvEditPub -> {
                        val pubFragment = PubNewCarFragment.newInstance()
                        pubFragment.arguments!!.putBoolean("isEditPubOrder", true)
                        pubFragment.arguments!!.putSerializable("orderItem", (adapter as HistoryPubAdapter).getItem(position))
                        ((parentFragment?.parentFragment) as MainFragment).start(pubFragment)
                    }
                    R.id.tvCancel -> cancelOrder((adapter as HistoryPubAdapter).getItem(position)!!.id)
                }
            }
        })
        swipeLayout = view.findViewById(R.id.srlSwipe)
        swipeLayout!!.setColorSchemeColors(Color.BLUE)
        swipeLayout!!.setOnRefreshListener(this)
        // Inflated with the list's parent for layout params but not attached; it is shown only
        // when a response has no items.
        noDataView = inflater.inflate(R.layout.view_empty_view, recyclerView?.parent as ViewGroup, false)
        noDataView?.setOnClickListener {
            popLoading()
            onRefresh()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reload()
    }

    fun reload() {
        isFirstLoad = true
        currentPage = 1
        loadHistoryList()
    }

    override fun onRefresh() {
        // Load-more is off during a refresh so both cannot run at once; it is turned back on once
        // the refreshed data arrives.
        adapter?.setEnableLoadMore(false)
        currentPage = 1
        isRefresh = true
        loadHistoryList()
    }

    override fun onLoadMoreRequested() {
        isRefresh = false
        // Swipe is off while more items load, and each branch below turns it back on, either here
        // or in the response callback.
        swipeLayout!!.isEnabled = false
        currentPage++
        if (adapter!!.data.size < pageSize) {
            adapter!!.loadMoreEnd(true)
            swipeLayout!!.isEnabled = true
        } else if (currentPage > totalPage) {
            adapter!!.loadMoreEnd(true)
            swipeLayout!!.isEnabled = true
        } else {
            loadHistoryList()
        }
    }

    private fun loadHistoryList() {
        val data = PagerQueryRequest(currentPage, pageSize, "", Any())
        val type = object : TypeToken<JhResponse<ArrayList<HistoryPubItem>>>() {}.type
        upJsonRequest("JHEmptyCar/GetPage", data, type) {
            response: Response<JhResponse<ArrayList<HistoryPubItem>>>? ->
            dismissLoading()
            // Kept from each response so onLoadMoreRequested can compare against it.
            totalPage = response!!.body().totalPage
            if (isFirstLoad) {
                isFirstLoad = false
                adapter = HistoryPubAdapter(R.layout.item_history_pub, response.body().data!!)
                adapter!!.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT)
                adapter!!.setOnLoadMoreListener(this@HistoryPubListFragment, recyclerView)
                adapter!!.isFirstOnly(false)
                recyclerView!!.adapter = adapter
            } else {
                if (isRefresh) {
                    // A refresh replaces the list with page one.
                    adapter!!.setNewData(response.body().data as List<HistoryPubItem>)
                    swipeLayout!!.isRefreshing = false
                    adapter!!.setEnableLoadMore(true)
                } else {
                    // Load-more appends the new page after the items already shown.
                    adapter!!.addData(response.body().data as List<HistoryPubItem>)
                    adapter!!.loadMoreComplete()
                    swipeLayout!!.isEnabled = true
                }
            }
            // No publications shows the empty view; it is detached from the adapter that showed
            // it before.
            if (response.body().data!!.isEmpty()) {
                (noDataView?.parent as ViewGroup?)?.removeView(noDataView)
                adapter!!.setEmptyView(noDataView)
            }
        }
    }

    private fun cancelOrder(id: Int) {
        alert {
            val data = PubCommon(id)
            val type = object : TypeToken<JhResponse<Boolean>>() {}.type
            upJsonRequest("JHEmptyCar/Cancel", data, type) {
                response: Response<JhResponse<Boolean>>? ->
                if (response!!.body().data!!) {
                    toastSuccess(response.body().msg)
                    reload()
                }
            }
        }
    }
}
