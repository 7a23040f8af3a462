/*
 * Shows each PubCommonItem's name in a dialog title view, as a single-text row for picking a
 * common option; nothing else is bound.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.PubCommonItem

/**
 * PubCommon
 */
class PubCommonAdapter(layoutRes: Int,
                       datas: List<PubCommonItem>)
    : BaseQuickAdapter<PubCommonItem, BaseViewHolder>(layoutRes, datas) {
    override fun convert(helper: BaseViewHolder, item: PubCommonItem?) {
        helper.setText(R.id.tvDlgListTitle, item!!.name)
    }
}
