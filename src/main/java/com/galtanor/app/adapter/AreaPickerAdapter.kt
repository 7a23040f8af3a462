/*
 * Binds each Region to a picker row, showing its name with a text size picked by name length and a
 * colour marking whether the region is checked.
 */
package com.galtanor.app.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.Region
import com.galtanor.golib.utils.ScreenUtils

class AreaPickerAdapter(layoutRes: Int,
                                datas: List<Region>)
    : BaseQuickAdapter<Region, BaseViewHolder>(layoutRes, datas) {

    override fun convert(helper: BaseViewHolder, item: Region?) {
        helper.setText(R.id.tvAreaPickerItem, item!!.name)
        val tv = helper.getView<TextView>(R.id.tvAreaPickerItem)
        // Names of five or more characters get the smaller size: a four-character name uses
        // sp2px(mContext, 5f), a five-character one sp2px(mContext, 3f).
        tv.textSize = ScreenUtils.sp2px(mContext,if (item.name.length >= 5) 3f else 5f).toFloat()
        // Both branches set a colour, so a reused row never keeps the previous item's checked
        // colour.
        tv.setTextColor(if (item.isChecked) 0xff215299.toInt() else Color.BLACK)
    }
}
