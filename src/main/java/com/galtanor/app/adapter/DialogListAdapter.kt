/*
 * Lists Car items in a dialog by binding only carNumber to the title view; a null item fails at
 * the non-null assertion.
 */
package com.galtanor.app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.Car

/**
 * Car
 */
class DialogListAdapter(layoutRes: Int,
                        datas: List<Car>)
    : BaseQuickAdapter<Car, BaseViewHolder>(layoutRes, datas) {

    override fun convert(helper: BaseViewHolder, item: Car?) {
        helper.setText(R.id.tvDlgListTitle, item!!.carNumber)
    }
}
