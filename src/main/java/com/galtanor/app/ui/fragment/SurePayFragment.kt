/*
 * Shows the screen for accepting an order and paying its info fee: the order code and fee come
 * from the arguments, a car is picked from a bottom dialog filled by the server, and the order is
 * then accepted, accepted and paid, or only paid through WeChat. The car list response sets
 * btnType and relabels tvGoPay, and onClick chooses its action from that label, so the car list
 * must load before tvGoPay can act. carId stays -1 until a car is picked, and onClick sends
 * nothing until then. The WeChat result comes back as an in-app broadcast that PayResultReceiver
 * handles by leaving this screen on success.
 */
package com.galtanor.app.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.adapter.DialogListAdapter
import com.galtanor.app.config.Constant
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.OrderModelRequest
import com.galtanor.app.entity.PayForWeichat
import com.galtanor.app.entity.PayReqParam
import com.galtanor.app.entity.ReceiveCars
import com.galtanor.app.entity.ReceiveRequest
import com.galtanor.golib.widget.popup.dialog.CustomLayoutListener
import com.galtanor.golib.widget.popup.dialog.KoDialog
import com.galtanor.golib.widget.popup.dialog.KoDialogBuilder
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

class SurePayFragment: JHBaseFragment(), View.OnClickListener{

    /**
     * Holds the car picker so the item click listener can dismiss it; each new car list load
     * replaces it.
     */
    var dlg : KoDialog? = null
    private var orderCode: String =""
    /**
     * -1 means no car picked yet; a tap on a dialog row sets it, and it is sent with the receive
     * request.
     */
    var carId = -1
    /**
     * Server-chosen mode from the car list: 1 confirms acceptance, 2 accepts then pays, 3 only
     * pays, and any other value shows an error label.
     */
    var btnType: Int = 0
    private val receiverPay = PayResultReceiver()

    companion object {
        fun newInstance(): SurePayFragment {
            val args = Bundle()
            val fragment = SurePayFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_sure_pay, container, false)

        // Falls back to an empty order code when the "code" key is absent; newInstance itself puts
        // no code into the Bundle.
        orderCode = arguments!!.getString("code", "")

        //返回按钮
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.setOnClickListener { _mActivity.onBackPressed() }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener{ _mActivity.onBackPressed() }

        view.findViewById<TextView>(R.id.tvOrderCode).text = "订单号:"+orderCode

        // Loads the car list and opens the picker; the same response also decides the label, and
        // with it the action, of tvGoPay.
        view.findViewById<TextView>(R.id.btnSure).setOnClickListener{loadReceiveCar()}
        view.findViewById<TextView>(R.id.tvGoPay).setOnClickListener(this)

        //信息费 支付方式
        val isOnlinePay = arguments!!.getBoolean("infoPriceIsOnline ", true)
        view.findViewById<TextView>(R.id.tvPayWay).text = if(isOnlinePay) "微信支付" else"线下支付"
        val infoPrice = arguments!!.getFloat("infoPrice")
        view.findViewById<TextView>(R.id.tvInfoFee).text = "￥$infoPrice"

        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.PAY_RESULT_BROADCAST)
        // Not exported, so only broadcasts sent from inside the app reach it; onDestroy removes
        // this registration.
        ContextCompat.registerReceiver(context!!, receiverPay, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the registration made in onViewCreated so the receiver no longer pops this
        // fragment after it is destroyed.
        context!!.unregisterReceiver(receiverPay)
    }

    inner class PayResultReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent!=null){
                // A missing errCode extra takes the default, which is not ERR_OK, so the screen
                // stays open.
                val code = intent.getIntExtra("errCode", 66)
                if(code==BaseResp.ErrCode.ERR_OK){
                    //微信支付成功
                    when(findChildFragment(OrderDetailFragment::class.java)!=null){
                        true->popTo(OrderDetailFragment::class.java, true)
                        else->pop()
                    }
                }
            }
        }
    }

    // 请求接单的车辆数据列表 可选择确认接单需要选择车辆 或者支付时需要选择车辆
    private fun loadReceiveCar() {
        val data = OrderModelRequest(orderCode)
        val type = object : TypeToken<JhResponse<ReceiveCars>>() {}.type
        upJsonRequest<ReceiveCars, Any>("JHOrder/ReceiveGetCars", data, type, true) {
            // The callback reads data with !!, so a response without data throws here before any
            // dialog is built.
            btnType = it.body().data!!.btnType
            //弹出选择车辆dialg
            dlg = KoDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_select_list)
                .isPopFromBottom(true)
                .setCustomLayoutListener(object : CustomLayoutListener {
                    override fun customLayout(view: View) {
                        view.findViewById<TextView>(R.id.tvDlgTitle).text = "请选择接单车辆"

                        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
                        rvList.layoutManager = LinearLayoutManager(context)

                        // The adapter and the click handler share this list, so a click position
                        // indexes the row that was shown.
                        val datas = it.body().data!!.cars
                        val adapter = DialogListAdapter(R.layout.rv_item_pub_list, datas)

                        adapter.setOnItemClickListener { _, _, position ->
                            this@SurePayFragment.view!!.findViewById<TextView>(R.id.tvSelectCar).text = datas[position].carNumber
                            carId = datas[position].carId
                            dlg!!.dismiss()
                        }

                        rvList.adapter = adapter
                    }
                })
                .build()
            dlg?.show()

            //根据btnType显示确认按钮的文本
            val text = when (btnType) {
                1 -> {"确认接单"}
                2 -> {"接单支付"}
                3 -> {"去支付"}
                else -> {"数据出错！"}
            }
            // For example, btnType 2 labels the button "接单支付", which onClick turns into
            // receiveOrder(true).
            view!!.findViewById<TextView>(R.id.tvGoPay).text = text
        }
    }

    // 确认接单点击事件
    override fun onClick(v: View?) {
        // No request is sent until a car has been picked from the dialog.
        if(carId == -1){
            toastError("请选择车辆!")
            return
        }
        val text = (v as TextView).text.toString()
        // Any other label, such as the error text, matches no branch and the click does nothing.
        when(text){
            "确认接单"->receiveOrder()
            "接单支付"->receiveOrder(true)
            "去支付"->goPay()
        }
    }

    /**
     * 接单数据请求
     * isReceiveAndPay 点了接单与支付，接单后调用支付
     * */
    private fun receiveOrder(isReceiveAndPay: Boolean = false){
        val data = ReceiveRequest(carId, orderCode)
        val type = object : TypeToken<JhResponse<Boolean>>() {}.type
        upJsonRequest("JHOrder/Receive", data, type) {res->
            val body = res.body()
            // true means the order was accepted; the server message is shown in both cases.
            if(body.data!!){
                toastSuccess(body.msg)
                when(isReceiveAndPay){
                    // A plain accept leaves the screen, while accept-and-pay calls goPay only
                    // after a successful accept, so payment never starts for an order that was
                    // refused.
                    false->_mActivity.onBackPressed()//接单后跳转页面
                    true->goPay()//支付
                }

            }else{
                toastError(body.msg)
            }
        }
    }

    /**
     * 支付数据请求
     * */
    private fun goPay(){
        val data = PayReqParam(orderCode)
        val type = object : TypeToken<JhResponse<PayForWeichat>>() {}.type
        // The server returns the signed WeChat order fields, which are copied one to one into
        // PayReq.
        upJsonRequest<PayForWeichat, Any>("Pay/PayUniferOrder", data, type) {res->
            val pay = res.body().data
            val req = PayReq()
            val msgApi = App.instance.getWXApi()
            //检查是否安装微信应用
            when(msgApi.isWXAppInstalled){
                true->{
                    req.appId = pay!!.appid
                    req.partnerId = pay.partnerid
                    req.packageValue = pay.packageValue
                    req.sign = pay.sign
                    req.nonceStr = pay.noncestr
                    req.timeStamp = pay.timestamp
                    req.prepayId = pay.prepayid
                    // sendReq only hands the request to WeChat; the outcome arrives later through
                    // PAY_RESULT_BROADCAST in PayResultReceiver.
                    msgApi.sendReq(req)
                }
                false->{
                    toastError("请先安装微信应用")
                }
            }
        }
    }
}
