/*
 * Shows one order's details and lets the user act on the order. The caller puts the order code
 * under "code" in the arguments, and onViewCreated copies it into orderCode. Every time the
 * fragment becomes visible, loadInfo requests the order. Its callback stores the price and unload
 * phone, sets the action buttons' label and visibility, animates the progress bar and fills the
 * list. onClick chooses the next screen or request from the button id, and for tvGroupShare from
 * the label that loadInfo wrote.
 */
package com.galtanor.app.ui.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.reflect.TypeToken
import com.galtanor.app.adapter.OrderDetailAdapter
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.OrderDetails
import com.galtanor.app.entity.OrderModelRequest
import com.galtanor.app.entity.ReqParamCode
import com.galtanor.app.entity.WebViewConfig
import com.galtanor.golib.utils.ApkUtils
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.warkiz.widget.IndicatorSeekBar

class OrderDetailFragment: JHBaseFragment(), View.OnClickListener {
    private var recyclerView: RecyclerView? = null
    private var seekBar: IndicatorSeekBar? = null
    private var tvGroupShare: TextView? = null
    private var tvExceptionCommit: TextView? = null
    private var tvCancelOrder: TextView? = null
    /**
     * Holds 0 until the first loadInfo response arrives, and is handed to the payment screen under
     * "infoPrice".
     */
    private var infoPrice: Float = 0f

    /**
     * Filled from the response and passed to the sign screen as "signPhone".
     */
    protected var unloadPrincipalPhone =  ""
    /**
     * Stays empty until onViewCreated reads the "code" argument, so requests sent before that
     * carry "".
     */
    private var orderCode = ""

    companion object {
        fun newInstance(): OrderDetailFragment {
            val args = Bundle()
            val fragment = OrderDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(com.galtanor.app.R.layout.fragment_order_detail, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener() {
            _mActivity.onBackPressed()
        }
        seekBar = view.findViewById(com.galtanor.app.R.id.seekbar)
        // The user cannot drag the bar; only the animator in loadInfo moves it.
        seekBar!!.setUserSeekAble(false)
        tvGroupShare = view.findViewById(com.galtanor.app.R.id.tvGroupShare)
        tvExceptionCommit = view.findViewById(com.galtanor.app.R.id.tvExceptionCommit)
        tvCancelOrder = view.findViewById(com.galtanor.app.R.id.tvCancelOrder)
        tvGroupShare!!.setOnClickListener(this)
        tvExceptionCommit!!.setOnClickListener(this)
        tvCancelOrder!!.setOnClickListener(this)
        recyclerView = view.findViewById(com.galtanor.app.R.id.rvDetail)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        // 0xECEEF0 ORed with 0xFF000000 gives the same colour fully opaque. toInt() is needed
        // because 0xFF000000 is a Long literal that exceeds Int's range.
        recyclerView!!.addItemDecoration(
            RecycleViewDivider(
                context,
                LinearLayoutManager.HORIZONTAL,
                2,
                0xECEEF0 or 0xFF000000.toInt()
            )
        )
        // Rows flagged isPhoneCall dial the number in their content. Every other row opens a web
        // page at its redirectUrl.
        recyclerView!!.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // The cast holds because loadInfo only ever installs an OrderDetailAdapter.
                val orderAdapter = adapter as OrderDetailAdapter
                if (orderAdapter.data[position].isPhoneCall) {
                    ApkUtils.dial(context, orderAdapter.data[position].content)
                } else {
                    val fragment: WebViewFragment = WebViewFragment.newInstance()
                    val config:WebViewConfig= WebViewConfig()
                    config.setTitle("订单详细")
                    config.setUrl(orderAdapter.data[position].redirectUrl)
                    fragment.configure(config)
                    startBrotherFragment(fragment)
                }
            }
        })
        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "code" key falls back to "" instead of null.
        orderCode = arguments!!.getString("code", "")
    }

    /**
     * Runs on every return to this screen, including back from the pay, sign or exception screens,
     * so the order is reloaded each time.
     */
    override fun onSupportVisible() {
        loadInfo()
    }
    fun loadInfo() {
        val body = OrderModelRequest(orderCode)
        upJsonRequest<OrderDetails, Any>(
            "JHOrder/GetModel",
            body,
            object : TypeToken<JhResponse<OrderDetails>>() {}.type
        ){
            val result = it.body().data!!
            infoPrice = result.infoPrice
            unloadPrincipalPhone = result.unloadPrincipalPhone
            // Priority is pay, then load goods, then sign. The final fallback label is never seen,
            // because the button is hidden when none of the three flags is set.
            val tvStr =if(result.isBtnPay) "确认支付" else  if( result.isBtnLoadGoods)"确认提货" else if(result.isBtnSign) "确认签收" else "确认支付"
            tvGroupShare!!.text  = tvStr
            setViewVisibility(tvGroupShare!!, result.isBtnPay ||  result.isBtnLoadGoods || result.isBtnSign)
            setViewVisibility(tvExceptionCommit!!, result.isBtnUnnormal)
            setViewVisibility(tvCancelOrder!!, result.isBtnReceiveCancel)

            // Progress advances in 25% steps per delivery status
            seekBar!!.postDelayed({
                // End progress is (deliveryStatus + 1) * 25. For example, status 0 gives 25, 1
                // gives 50 and 3 gives 100. The animation starts 1000 ms after the response and
                // lasts 3000 ms with a bounce.
                val valueAnimator = ValueAnimator.ofInt((result.deliveryStatus+1)*25)
                valueAnimator.duration = 3000
                valueAnimator.addUpdateListener {
                    seekBar!!.setProgress(it.animatedValue as Int)
                }
                valueAnimator.interpolator = BounceInterpolator()
                valueAnimator.start()
            }, 1000)
            val details = result.details
            val adapter = OrderDetailAdapter(
                com.galtanor.app.R.layout.rv_item_order_detail,
                details
            )
            // With false, the scale-in animation replays each time a row scrolls into view, not
            // only the first time.
            adapter.isFirstOnly(false)
            adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            recyclerView!!.adapter = adapter
        }
    }

    fun setViewVisibility(tv: TextView, isShow: Boolean){
        // GONE also removes the button from layout, so the remaining buttons close up.
        if(isShow)  tv.visibility = View.VISIBLE else tv.visibility = View.GONE
    }
    override fun onClick(v: View?) {
        when (v!!.id) {
            com.galtanor.app.R.id.tvGroupShare -> {
                // These cases must match the exact strings loadInfo writes to the button. Any
                // other text does nothing.
                val content = (v as TextView).text.toString()
                when (content) {
                    "确认支付" -> {
                        val fragment = SurePayFragment.newInstance()
                        fragment.arguments!!.putString("code", orderCode)
                        fragment.arguments!!.putFloat("infoPrice", infoPrice)
                        start(fragment)
                    }
                    "确认提货" -> {
                        optOrderByCode(orderCode,"JHOrder/LoadGoods" )
                    }

                    "确认签收" -> {
                        val fragment = SignOrderFragment.newInstance()
                        // The sign screen reads the code under "orderCode", not "code" as the pay
                        // and exception screens do.
                        fragment.arguments!!.putString("orderCode", orderCode)
                        fragment.arguments!!.putString("signPhone", unloadPrincipalPhone)
                        start(fragment)
                    }
                }
            }
            com.galtanor.app.R.id.tvExceptionCommit ->{
                val fragment = CommitExceptionFragment.newInstance()
                fragment.arguments!!.putString("code", orderCode)
                start(fragment)
            }
            com.galtanor.app.R.id.tvCancelOrder ->{
                optOrderByCode(orderCode,"JHOrder/ReceiveCancel" )
            }
        }
    }
    /**
     * The block passed to alert shows a loading indicator and posts the code to url. On a
     * response, it hides the indicator, shows the server message and pops this fragment, so this
     * screen is not reloaded.
     */
    private fun optOrderByCode(code :String, url:String){
        alert {
            popLoading()
            upJsonRequest<Boolean, Any>(
              url  ,
                ReqParamCode(code),
                object : TypeToken<JhResponse<Boolean>>() {}.type
            ) {
                dismissLoading()
                toastSuccess(it.body().msg)
                pop()
            }
        }
    }
}
