/*
 * Binds each SrcInfoItem to an order-source row: route, goods summary, pickup time, a status flag
 * image chosen by sort, an accept button shown per item and an optional remark. The accept button
 * is a child click, so the host list receives its taps with the row position.
 */
package com.galtanor.app.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.SrcInfoItem

/**
 * SrcInfo
 */
class SrcInfoAdapter(layoutRes: Int,
                     datas: List<SrcInfoItem>)
    : BaseQuickAdapter<SrcInfoItem, BaseViewHolder>(layoutRes, datas) {

    override fun convert(helper: BaseViewHolder, item: SrcInfoItem?) {
        // sort 1 picks ico_rob and sort 3 ico_oked; any other value, such as 2 or 0, falls through
        // to ico_assign.
        val statuFlagIconId = if(item!!.sort == 1) R.mipmap.ico_rob else if(item.sort == 3) R.mipmap.ico_oked else R.mipmap.ico_assign

        helper.setText(R.id.tvCode,"订单号:${item.code}")
        helper.setText(R.id.tvStartAddrArea,item.loadAddrArea)
        helper.setText(R.id.tvEndAddrArea,item.unloadAddrArea)
        helper.setText(R.id.tvOrderIntroduce,"${item.goodsName}/${item.goodsNum}/${item.settleMentName}")
        helper.setText(R.id.tvRunTime,"提货时间 ${item.startTimeFormatter}")
        //按 sort 选择状态标签图标
        helper.setBackgroundRes(R.id.tvStatuFlag,statuFlagIconId)
        // The listener is registered on every row, while isBtnReceive alone decides whether the
        // button is visible.
        helper.addOnClickListener(R.id.tvAcceptOrder)
        helper.setVisible(R.id.tvAcceptOrder,item.isBtnReceive)
        // Visibility is set in both branches, so a reused row with no remark hides the remark left
        // by an earlier item.
        if(item.remark.isNotEmpty()){
            helper.setText(R.id.tvRemark,"备注：${item.remark}")
            helper.getView<TextView>(R.id.tvRemark).visibility = View.VISIBLE
        }else{
            helper.getView<TextView>(R.id.tvRemark).visibility = View.GONE
        }
    }
}
