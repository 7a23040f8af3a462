/*
 * Binds each OrderInfo to an order row whose status label and left-side icon come from billStatus
 * and deliveryStatus. Route, goods summary, pickup and receive times are copied straight from the
 * item, and the remark row appears only when a remark exists.
 */
package com.galtanor.app.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.OrderInfo
import com.galtanor.golib.utils.DrawableUtils

//我的订单
class MyOrderAdapter(layoutRes: Int, datas: ArrayList<OrderInfo>)
    : BaseQuickAdapter<OrderInfo, BaseViewHolder>(layoutRes, datas) {

    override fun convert(helper: BaseViewHolder, item: OrderInfo?) {
        // Defaults hold for any combination no branch matches: billStatus 0 with deliveryStatus 0
        // shows the sand-clock icon and an empty label.
        var tipText = ""
        var iconRes = R.mipmap.ico_sand_clock
        // A cancelled bill (-1) wins regardless of deliveryStatus.
        if(item!!.billStatus == -1){
            iconRes = R.mipmap.ico_caution
            tipText = "已取消"
        }else if(item.billStatus == 0 && (item.deliveryStatus == 1 || item.deliveryStatus == 2)) {
            tipText = "运输中"
        }else if(item.billStatus == 0 && item.deliveryStatus == 3){
            iconRes = R.mipmap.ico_completed
            tipText = "已完成"
        }
        // The icon goes on the status text's left side, and the label is set after it on the same
        // view.
        val drawale = DrawableUtils.getDrawable(mContext,iconRes)
        helper.getView<TextView>(R.id.tvDeliveryStatus).setCompoundDrawables(drawale,null,null,null)
        helper.setText(R.id.tvCode,"订单号:${item.code}")
        helper.setText(R.id.tvDeliveryStatus,tipText)
        helper.setText(R.id.tvStartAddrArea,item.loadAddrArea)
        helper.setText(R.id.tvEndAddrArea,item.unloadAddrArea)
        // The summary joins goods name, quantity and settlement name with "/", e.g.
        // "Steel/20/Cash".
        helper.setText(R.id.tvOrderIntroduce,"${item.goodsName}/${item.goodsNum}/${item.settleMentName}")
        helper.setText(R.id.tvRunTime,"提货时间 ${item.startTimeFormatter}")
        helper.setText(R.id.tvReceiveTime,"${item.receiveTime} 接单")
        // The remark row is only filled and shown when a remark exists; a reused row hides it.
        if(item.remark.isNotEmpty()){
            helper.setText(R.id.tvRemark,"备注：${item.remark}")
            helper.getView<TextView>(R.id.tvRemark).visibility = View.VISIBLE
        }else{
            helper.getView<TextView>(R.id.tvRemark).visibility = View.GONE
        }
    }
}
