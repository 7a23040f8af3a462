/*
 * Builds one bottom-bar tab as a FrameLayout holding a centered title TextView with its icon drawn
 * above the text, plus a badge TextView layered over it. The constructor shows the unselected icon
 * and starts with the badge hidden. setSelected swaps the icon and text color whenever the
 * selected state changes. Setting tabPosition to 0 marks the tab selected, so the first tab starts
 * highlighted. setBadgeValue shows, caps or hides the badge count.
 */
package com.galtanor.golib.widget.smarttab

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.galtanor.golib.R
import com.galtanor.golib.utils.DrawableUtils
import com.galtanor.golib.utils.ScreenUtils

/**
 * 自定义底部TabBar
 * */
class BottomBarTab: FrameLayout{

    /**
     * Tab所显示的文本内容
     * */
    lateinit var tvTitle: TextView
    /**
     * Tab上显示的红点
     * */
    lateinit var tvRedDot: TextView

    /**
     * 存放Tab所显起的图标
     * */
    var topDrawable: Drawable? = null
    /**
     * 存放在yTab被选中状态下显示的图标的Res ID
     * */
    var iconSelRes: Int = 0
    /**
     * 存放在yTab未被选中状态下显示的图标的Res ID
     * */
    var iconUnselRes: Int = 0
    /**
     * 存放整数值，表示当前BottomBarTab的位置
     * */
    private var position = 0

    /**
     * 设置BottomBarTab被选择时显示的颜色
     * */
    var selColor: Int = Color.GRAY

    /**
     * 设置BottomBarTab未被选择时显示的颜色
     * */
    var unselColor: Int = Color.BLUE

    /**
     * 返回及设置Tab的位置，如果当前BottomBarTab的位置数位0，还将把BottomBarTab为被选中
     * */
    var tabPosition: Int
        get() = position
        set(value) {
            position = value
            // Only position 0 selects the tab; any other value leaves the selected state as it
            // was.
            if(position == 0){
                isSelected = true
            }
        }

    constructor(context: Context, iconSelRes: Int, iconUnselRes: Int, title: String):
                                this(context, null, 0, iconSelRes, iconUnselRes, title)

    constructor(context: Context, attributeSet: AttributeSet?, iconSelRes: Int, iconUnselRes: Int, title: String):
                                this(context, attributeSet, 0, iconSelRes, iconUnselRes, title)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, iconSelRes: Int, iconUnselRes: Int, title: String):
            super(context, attributeSet, defStyleAttr){
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTitle = TextView(context)
        tvRedDot = TextView(context)

        tvTitle.text = title
        tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // The constructor starts with the unselected icon; the selected one appears only after
        // setSelected(true).
        topDrawable = DrawableUtils.getDrawable(context, iconUnselRes)
        tvTitle.setCompoundDrawables(null, topDrawable, null, null)
        addView(tvTitle, layoutParams)

        this.selColor = selColor
        this.unselColor = unselColor

        this.iconSelRes = iconSelRes
        this.iconUnselRes = iconUnselRes

        // The badge is at least 20dp wide and 20dp tall with 5dp side padding, so longer text such
        // as 99+ widens it.
        val redDotSize = ScreenUtils.dp2px(context, 20f)
        val padding = ScreenUtils.dp2px(context, 5f)
        tvRedDot = TextView(context)
        tvRedDot.setBackgroundResource(R.drawable.bg_msg_bubble)
        tvRedDot.minWidth = redDotSize
        tvRedDot.setTextColor(Color.WHITE)
        tvRedDot.setPadding(padding, 0, padding, 0)
        tvRedDot.gravity = Gravity.CENTER
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, redDotSize)
        params.gravity = Gravity.CENTER
        addView(tvRedDot)
        // The left margin is a third of the icon's intrinsic width plus half the parent's current
        // width W. For example, a 90px icon gives 30 + W/2, which becomes 27 + W/2 after the
        // adjustment below.
        var offset_x = topDrawable!!.intrinsicWidth / 3 + (tvRedDot.parent as ViewGroup).width / 2
        // 较宽的图标左移一点，较窄的图标右移一点
        offset_x -= if (topDrawable!!.intrinsicWidth >= 84) 3 else -2
        // The offset is already in pixels.
        params.leftMargin = offset_x
        // With CENTER gravity in a FrameLayout, a bottom margin moves the badge up from the
        // center, here by 14dp.
        params.bottomMargin = ScreenUtils.dp2px(context, 14f)
        tvRedDot.layoutParams = params
        tvRedDot.visibility = View.GONE
    }

    /**
     * Loads the drawable again from the stored resource ID on each call and applies the matching
     * color. The icon IDs and colors must be set before the state changes to be used.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if(selected){
            tvTitle.setCompoundDrawables(null, DrawableUtils.getDrawable(context, iconSelRes), null, null)
            tvTitle.setTextColor(selColor)
        } else {
            tvTitle.setCompoundDrawables(null, DrawableUtils.getDrawable(context, iconUnselRes), null, null)
            tvTitle.setTextColor(unselColor)
        }
    }

    /**
     * 设置Tab上的红点上的值，表示红点上显示的数字，如果num的值小于或等于0，红点将被隐藏
     * */
    fun setBadgeValue(num: Int) {
        // Zero and negative counts only hide the badge; its old text is kept.
        if (num <= 0) {
            tvRedDot.visibility = View.GONE
            return
        }
        tvRedDot.visibility = View.VISIBLE
        var text = num.toString()
        // Counts above 99 show a fixed label. For example, 150 shows 99+ and 42 shows 42.
        if (num > 99) {
            text = "99+"
        }
        tvRedDot.text = "$text"
    }
}
