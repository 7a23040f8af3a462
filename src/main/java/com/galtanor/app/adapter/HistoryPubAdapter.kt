/*
 * Renders one row per previously published load: a status label, plate number, publish date, load
 * and unload regions and formatted pickup time. The edit and cancel buttons are registered as
 * child clicks, so the host list handles them and learns the row position.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.HistoryPubItem
import com.galtanor.golib.utils.DateUtils

/**
 * HistoryPub
 */
class HistoryPubAdapter(layoutResId: Int, datas: ArrayList<HistoryPubItem>)
    : BaseQuickAdapter<HistoryPubItem, BaseViewHolder>(layoutResId, datas) {
    override fun convert(helper: BaseViewHolder, item: HistoryPubItem) {
        // Codes 0, 1 and 2 map to fixed labels; any other code falls back to the server-supplied
        // statuesName, so status 5 shows that name.
        val statusText = when (item.status) {
            0 -> "有效"
            1 -> "已接单"
            2 -> "失效"
            else -> {
                item.statuesName
            }
        }
        helper.setText(R.id.tvCarNo,"车牌号:${item.carNumber}")   // 车牌号
        helper.setText(R.id.tvPubDate,item.createDate)      // 发布时间
        helper.setText(R.id.tvStatus,statusText)                    // 状态
        // Region names are joined with no separator, so province, city and county print as one
        // continuous string.
        helper.setText(R.id.tvStartAddrArea,"${item.loadRegion.province.name}${item.loadRegion.city.name}${item.loadRegion.county.name}")           //发货地址
        helper.setText(R.id.tvEndAddrArea,"${item.unLoadRegion.province.name}${item.unLoadRegion.city.name}${item.unLoadRegion.county.name}")             //卸货地址
        // departDate is formatted down to the minute, with seconds dropped.
        helper.setText(R.id.tvRunTime,"提货时间:${DateUtils.format(item.departDate,"yyyy-MM-dd HH:mm")}")   // 提货时间
        helper.addOnClickListener(R.id.tvEditPub)
        helper.addOnClickListener(R.id.tvCancel)
    }
}
