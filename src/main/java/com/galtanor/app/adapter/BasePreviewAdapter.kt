/*
 * Shared row binder for preview lists: each item shows a title and a coloured content value, and
 * content is made clickable for phone-call or redirect items. Subclasses reuse it unchanged.
 */
package com.galtanor.app.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galtanor.app.R
import com.galtanor.app.entity.BasePreviewItem

open class BasePreviewAdapter(layoutRes: Int,datas: List<BasePreviewItem>) :
        BaseQuickAdapter<BasePreviewItem, BaseViewHolder>(layoutRes, datas) {
    override fun convert(helper: BaseViewHolder, item: BasePreviewItem?) {
        // 公共的预览颜色适配
        helper.setText(R.id.tvKey,item!!.title)

        // The colour loses any "#" and gains an opaque alpha prefix, so "#215299" becomes
        // "#FF215299".
        helper.setTextColor(R.id.tvConent, Color.parseColor("#FF"+item.color.replace("#","")))
        helper.setText(R.id.tvConent,item.content)

        // 拨打电话的item
        if (item.isPhoneCall) {
            // Both cases register the same content view, so the host's child-click handler must
            // check the item to tell a call from a redirect.
            helper.addOnClickListener(R.id.tvConent)
        }
        // 跳转的item
        if (item.redirectUrl.isNotEmpty()) {
            helper.addOnClickListener(R.id.tvConent)
        }
    }
}
