/*
 * Shows each PubCommonItem's name in a single-text row for the car length list; a null item fails
 * at the non-null assertion.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.PubCommonItem

class CarLenAdapter(layoutRes: Int,data: ArrayList<PubCommonItem>) : BaseQuickAdapter<PubCommonItem, BaseViewHolder>(layoutRes,data) {
    override fun convert(helper: BaseViewHolder, item: PubCommonItem?) {
        helper.setText(R.id.tvItemCarLen,item!!.name)
    }
}
