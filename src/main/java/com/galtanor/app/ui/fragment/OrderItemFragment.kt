/*
 * Shows a paged list of orders filtered by a status code, with pull-to-refresh and load-more on
 * scroll. Both gestures set currentPage and isRefresh, then call loadOrer, which posts one page
 * request. The response callback builds the adapter on the first reply and later either replaces
 * or appends rows depending on isRefresh. Swipe refresh and load-more each switch the other off
 * while they run, and the callback switches it back on. totalPage from each reply sets where
 * load-more stops.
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
import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.adapter.MyOrderAdapter
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.OrderInfo
import com.galtanor.app.entity.PagerQueryRequest
import com.galtanor.app.entity.QueryDelieryStatus

class OrderItemFragment(private var status: Int = 0):JHBaseFragment(),SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    init {
        // Kept in the arguments too, so a page the system re-creates gets its status back.
        arguments = Bundle().apply { putInt("status", status) }
    }

    private var recyclerView: RecyclerView? = null
    var adapter: MyOrderAdapter?=null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var noDataView: View? = null
    private var totalPage:Int=0
    private var currentPage: Int=1
    private var pageSize:Int=5
    private var isRefresh:Boolean=true
    var isFirstLoad=true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.vp_my_order, container, false)
        // The status is read back from the arguments that init set, so the !! holds for pages
        // built through the constructor.
        status = arguments!!.getInt("status")

        recyclerView = view.findViewById<RecyclerView>(R.id.rvList)
        recyclerView!!.layoutManager = LinearLayoutManager(context)

        swipeLayout = view.findViewById<View>(R.id.srlSwipe) as SwipeRefreshLayout
        swipeLayout!!.setColorSchemeColors(Color.BLUE)
        swipeLayout!!.setOnRefreshListener(this)

        // Inflated against the list's parent only for layout params and not attached; a later
        // empty reply installs it as the adapter's empty view.
        noDataView =
            inflater.inflate(R.layout.view_empty_view, recyclerView?.parent as ViewGroup, false)

            // Tapping the empty view shows the loading indicator and reloads from page 1.
            noDataView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popLoading()
                onRefresh()
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadOrer()
    }
    override fun onRefresh() {
        adapter?.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        currentPage =1
        isRefresh=true
        loadOrer()
    }

    override fun onLoadMoreRequested() {
        isRefresh=false
        // Swipe refresh stays off while a page is appended, so a refresh and an append don't
        // overlap; the append branch of the callback turns it back on.
        swipeLayout!!.isEnabled= false
        currentPage++
        if(adapter!!.data.size < pageSize){
            //第一页如果不够一页就不显示没有更多数据布局
            adapter!!.loadMoreEnd(true)
            swipeLayout!!.isEnabled = true
        }else{
            // For example, with totalPage 3 the fourth request makes currentPage 4, which ends
            // paging without a request, so swipe must be re-enabled here.
            if (currentPage > totalPage) {
                adapter!!.loadMoreEnd(true)
                swipeLayout!!.isEnabled = true
            } else {
                loadOrer()
            }
        }
    }


    private fun loadOrer() {

        // Requests page currentPage of pageSize orders for the current status.
        var jhPagerQueryRequest=PagerQueryRequest(currentPage,pageSize,"", QueryDelieryStatus(status))

        val type =
            object : TypeToken<JhResponse<ArrayList<OrderInfo>>>() {}.type

        upJsonRequest<ArrayList<OrderInfo>, Any>("JHOrder/GetPage",jhPagerQueryRequest,type){

            dismissLoading()
            // Refreshed on every reply, so the load-more bound follows the latest total.
            totalPage = it.body().totalPage
            // Only the first reply reaches this branch, whether it came from a refresh or from the
            // first load.
            if (isFirstLoad){
                isFirstLoad=false
               adapter = MyOrderAdapter(R.layout.rv_item_my_order,it.body().data!!)
                adapter!!.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT)
                // Binding to recyclerView lets the adapter call onLoadMoreRequested when the list
                // scrolls to its end.
                adapter!!.setOnLoadMoreListener(this, recyclerView)
                adapter!!.isFirstOnly(false);//每次都执行动画
                recyclerView!!.adapter = adapter

                adapter!!.onItemClickListener= object:BaseQuickAdapter.OnItemClickListener{
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View?,
                        position: Int
                    ) {
                       var  fragment= OrderDetailFragment.newInstance()
                        // Writes the clicked order's code into the bundle that newInstance
                        // returns; it throws if that bundle is null.
                        fragment.arguments!!.putString("code", (adapter as MyOrderAdapter).data[position].code)
                        (parentFragment!!.parentFragment as MainFragment).startBrotherFragment(fragment)
                    }
                }

            }


             else{
                if (isRefresh){
                    // A refresh replaces every row, stops the spinner and restores the load-more
                    // that onRefresh turned off.
                    adapter!!.setNewData(it.body().data as List<OrderInfo>)
                    swipeLayout!!.isRefreshing = false
                    adapter!!.setEnableLoadMore(true);//刷新完成后恢复上拉加载
                }else {
                    adapter!!.addData(it.body().data as List<OrderInfo>)
                    // Marks this page done so the adapter can request the next one.
                    adapter!!.loadMoreComplete()
                    swipeLayout!!.isEnabled = true
                }
            }

            if (it.body().data!=null){
                if ( it.body().data!!.size==0){
                    // A view can have only one parent, so it is detached before being set as the
                    // empty view again.
                    if (noDataView?.parent != null) {
                        (noDataView?.parent as ViewGroup).removeView(noDataView)
                    }
                    adapter?.emptyView = noDataView

                }
            }


        }
    }
}
