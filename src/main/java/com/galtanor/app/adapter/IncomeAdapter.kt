/*
 * Shows income entries as rows with title, a plus-signed fee, formatted trade time and order code.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.entity.IncomeItem
import com.galtanor.golib.R
import com.galtanor.golib.utils.DateUtils

/**
 * Income
 */
class IncomeAdapter(layoutRes:Int,datas:List<IncomeItem>)
    :BaseQuickAdapter<IncomeItem,BaseViewHolder>(layoutRes, datas){
    override fun convert(helper: BaseViewHolder, item: IncomeItem?) {
        // tvTitle, tvDate and tvCode resolve through the imported library R, while tvMoney alone
        // uses the app's R.
        helper.setText(R.id.tvTitle,item!!.title)
        // The fee always gets a "+" prefix, so 12.5 reads "+12.5".
        helper.setText(com.galtanor.app.R.id.tvMoney,"+${item.tradeFee}")
        helper.setText(R.id.tvDate,DateUtils.format(item.tradeTime))
        helper.setText(R.id.tvCode,"订单号:${item.code}")
    }
}
