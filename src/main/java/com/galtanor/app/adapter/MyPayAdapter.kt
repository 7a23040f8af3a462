/*
 * Binds each MyPayItem to a payment row with codes, route, amounts, time and status name. Status
 * -2 shows the status in orange and reveals the refund amount; every other status shows black with
 * the refund line hidden.
 */
package com.galtanor.app.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.MyPayItem

/**
 * MyPay
 */
class MyPayAdapter(layoutRes: Int,
                   datas: List<MyPayItem>)
    : BaseQuickAdapter<MyPayItem, BaseViewHolder>(layoutRes, datas) {

    override fun convert(helper: BaseViewHolder, item: MyPayItem?) {
        helper.setText(R.id.tvPayCode,"支付单号:${item!!.code}")
        helper.setText(R.id.tvStartAddrArea,item.loadAddrArea)
        helper.setText(R.id.tvEndAddrArea,item.unloadAddrArea)
        helper.setText(R.id.tvPayValue,"付款金额:￥${item.payPrice}")
        helper.setText(R.id.tvReturnValue,"退款金额:￥${item.refundPrice}")
        helper.setText(R.id.tvOrderNo,"订单号:${item.orderCode}")
        helper.setText(R.id.tvDateTime,item.createTimeFormatter)
        helper.setText(R.id.tvStatus,item.statusName)
        // Colour and refund visibility are both set on every bind, so a reused row never keeps a
        // refund-state look.
        helper.setTextColor(R.id.tvStatus,if(item.status == -2) 0xffFFB675.toInt() else Color.BLACK)
        helper.setVisible(R.id.tvReturnValue,item.status == -2)
    }
}
