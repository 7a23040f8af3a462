/*
 * Binds each ExceptionItem to a message-style row, copying its title, content and creation date
 * into three text views with no formatting or click handling.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.ExceptionItem

/**
 * ExceptionItem
 */
class ExceptionAdapter(layoutRes: Int,
                       datas: List<ExceptionItem>)
    : BaseQuickAdapter<ExceptionItem, BaseViewHolder>(layoutRes, datas) {

    override fun convert(helper: BaseViewHolder, item: ExceptionItem?) {
        helper.setText(R.id.tvMsgTitle, item!!.exceptionTitle)
        helper.setText(R.id.tvMsgContent, item.exceptionContent)
        // createDate is shown as received, without passing through DateUtils.
        helper.setText(R.id.tvMsgDate, item.createDate)
    }
}
