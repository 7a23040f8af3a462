/*
 * Binds each PrivateMsgItem to a message row, copying its title, content and send time into three
 * text views as given; a null item fails at the non-null assertion.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.PrivateMsgItem

/**
 * PrivateMsg
 */
class PrivateMsgAdapter(layoutRes: Int,
                        datas: List<PrivateMsgItem>)
    : BaseQuickAdapter<PrivateMsgItem, BaseViewHolder>(layoutRes, datas) {
    override fun convert(helper: BaseViewHolder, item: PrivateMsgItem?) {
        helper.setText(R.id.tvMsgTitle, item!!.title)
        helper.setText(R.id.tvMsgContent, item.content)
        helper.setText(R.id.tvMsgDate, item.sendTime)
    }
}
