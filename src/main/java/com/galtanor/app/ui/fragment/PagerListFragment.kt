/*
 * Runs a paged list screen: a subclass supplies the layout, request path, response Type and
 * adapter, and this base wires up a RecyclerView with a SwipeRefreshLayout. Every load goes
 * through loadInfo, which posts getPagerParams to getPath and handles the reply according to
 * isFirstLoad and isRefresh. The first reply builds the adapter, and later replies either replace
 * the data (pull-to-refresh) or append it (load more). onRefresh and onLoadMoreRequested set
 * currentPage and isRefresh before calling loadInfo, so the request carries the page they chose.
 * Swipe refresh is switched off while load more runs, and load more is switched off during a
 * refresh.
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
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.galtanor.app.R
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.PagerQueryRequest
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.lzy.okgo.model.Response
import java.lang.reflect.Type

/**
 * 分页查询Fragment
 */
abstract class PagerListFragment<I> : JHBaseFragment(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Overwritten by every response; load more stops once currentPage passes it.
     */
    protected var totalPage = 0
    protected var currentPage = 1
    protected var pageSize = 5
    protected var isRefresh = true
    /**
     * Stays true until the first response arrives, and decides whether that reply creates the
     * adapter or updates it.
     */
    protected var isFirstLoad = true
    protected var adapter: BaseQuickAdapter<I, BaseViewHolder>? = null
    protected var recyclerView: RecyclerView? = null
    protected var swipeLayout: SwipeRefreshLayout? = null
    protected var noDataView: View? = null

    /**
     * Height handed to RecycleViewDivider; subclasses may override it.
     */
    open val dividerHeight: Int
        get() = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = initViews(inflater, container)
        recyclerView = view.findViewById<View>(R.id.rvList) as RecyclerView?
        swipeLayout = view.findViewById<View>(R.id.srlSwipe) as SwipeRefreshLayout?
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // ORing in 0xFF000000 makes the colour fully opaque, and toInt is needed because that
        // literal is a Long in Kotlin.
        recyclerView!!.addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, dividerHeight, 0xf3f4f5 or 0xFF000000.toInt()))
        swipeLayout!!.setColorSchemeColors(Color.BLUE)
        swipeLayout!!.setOnRefreshListener(this)
        recyclerView!!.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                onItemChildClickAction(adapter, view, position)
            }
        })
        // The empty view is inflated against the list's parent only for layout params and is not
        // attached, so it can be handed to setEmptyView later.
        val parent = recyclerView?.parent as ViewGroup
        noDataView = inflater.inflate(R.layout.view_empty_view, parent, false)
        // Tapping the empty view shows the loading indicator and reloads from page 1.
        noDataView?.setOnClickListener {
            popLoading()
            onRefresh()
        }

        return attachToSwipeBack(view)
    }

    open fun onItemChildClickAction(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadInfo()
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        adapter?.setEnableLoadMore(false) //这里的作用是防止下拉刷新的时候还可以上拉加载
        currentPage = 1
        isRefresh = true
        loadInfo()
    }

    /**
     * 上拉加载更多
     */
    override fun onLoadMoreRequested() {
        isRefresh = false
        swipeLayout!!.isEnabled = false
        // The page is advanced before the checks and is not rolled back when loading ends. For
        // example, with totalPage 3, page 3 becomes 4, 4 > 3, and loading ends. A later onRefresh
        // resets it to 1.
        currentPage++
        if (adapter!!.data.size < pageSize) {
            adapter!!.loadMoreEnd(true)
            swipeLayout!!.isEnabled = true
        } else {
            if (currentPage > totalPage) {
                adapter!!.loadMoreEnd(true)
                swipeLayout!!.isEnabled = true
            } else {
                loadInfo()
            }
        }

    }

    /**
     * 获取分页查询参数
     */
    open fun getPagerParams(): PagerQueryRequest<Any> {
        // The default request carries only the page number and size; subclasses override it to
        // send other values.
        return PagerQueryRequest(currentPage, pageSize, "", Any())
    }

    /**
     * 加载数据
     */
    open fun loadInfo() {
        val pagerParams = getPagerParams()
        // type tells the request helper how to parse the body into JhResponse<ArrayList<I>>; a
        // null response or body throws at the !! below.
        upJsonRequest(getPath(), pagerParams, type) { response: Response<JhResponse<ArrayList<I>>>? ->
            dismissLoading()
            totalPage = response!!.body().totalPage
            if (isFirstLoad) {
                isFirstLoad = false
                // The adapter is created only from the first response, so load-more assumes one
                // response has already arrived; a refresh before it skips switching load-more off.
                adapter = getListAdapter(response.body().data!!)
                adapter!!.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT)
                // Registers this fragment as the load-more listener, bound to recyclerView.
                adapter!!.setOnLoadMoreListener(this@PagerListFragment, recyclerView)
                adapter!!.isFirstOnly(false)
                recyclerView!!.adapter = adapter
            } else {
                if (isRefresh) {
                    // A refresh reply replaces the list, stops the spinner and turns load more
                    // back on after onRefresh turned it off.
                    adapter!!.setNewData(response.body().data as List<I>)
                    swipeLayout!!.isRefreshing = false
                    adapter!!.setEnableLoadMore(true) //数据加载完成后可以加载更多
                } else {
                    // A load-more reply appends rows, ends the footer indicator and re-enables the
                    // swipe that onLoadMoreRequested disabled.
                    adapter!!.addData(response.body().data as List<I>)
                    adapter!!.loadMoreComplete()
                    swipeLayout!!.isEnabled = true
                }
            }

            //检测是否有数据
            val data = response.body().data
            // Only an empty, non-null list shows the empty view; null data leaves the list
            // unchanged.
            if (data != null && data.size == 0) {
                // The view is detached from any earlier parent first, because a view can have only
                // one parent.
                if (noDataView?.parent != null) {
                    val parent = noDataView?.parent as ViewGroup
                    parent.removeView(noDataView)
                }
                adapter?.setEmptyView(noDataView)
            }
        }
    }

    abstract fun initViews(inflater: LayoutInflater, container: ViewGroup?): View

    abstract fun getListAdapter(datas: ArrayList<I>): BaseQuickAdapter<I, BaseViewHolder>

    abstract fun getPath(): String

    /**
     * Generic type of the response, used by upJsonRequest to parse each reply.
     */
    abstract val type: Type
}
