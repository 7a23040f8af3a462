/*
 * Lays out BottomBarTab views in a horizontal row of equal-width cells and tracks which one is
 * selected. addTabItem numbers each tab by the current child count and copies the bar's colors
 * into it. It also sets a click handler that notifies the listener, selects the clicked tab and
 * deselects the previous one. currentPosition matches an index in tabs while tabs are added only
 * through addTabItem.
 */
package com.galtanor.golib.widget.smarttab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

import com.galtanor.golib.R

class BottomTabBar: LinearLayout {

    /**
     * 存放BottombarTab的数组
     * */
    var tabs= mutableListOf<BottomBarTab>()
    var listener: OnTabSelectedListener? = null
    var currentPosition: Int = 0
    /**
     * 当BottomBarTab被选中时显示的颜色
     * */
    var selColor: Int = Color.GRAY
    /**
     * 当BottomBarTab未被选中时显示的颜色
     * */
    var unselColor: Int = Color.BLUE
    lateinit var tabParams: LinearLayout.LayoutParams

    constructor(context: Context): this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleRes: Int): super(context, attributeSet, defStyleRes){
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Width 0 with weight 1 gives every tab an equal share of the row. This single params
        // object is reused for all tabs.
        tabParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        tabParams.weight = 1f
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BottomTabBar)
        // The XML defaults make the selected color blue and the unselected color gray, the reverse
        // of the field initializers.
        selColor = typedArray.getColor(R.styleable.BottomTabBar_selColor, Color.BLUE)
        unselColor = typedArray.getColor(R.styleable.BottomTabBar_unselColor, Color.GRAY)
        typedArray.recycle()
    }

    /**
     * 设置Tab上的红点上的值，表示红点上显示的数字，如果num的值小于或等于0，红点将被隐藏
     * */
    fun setBadgeValue(position: Int, num: Int) {
        val size = tabs.size
        if (position in 0 until size) {
            tabs[position].setBadgeValue(num)
        }
    }

    /**
     * 选中BottomBarTab中指定索引位置的一项BottombarTab，如果索引位置为非法的，则不会选中相关BottomBarTab
     * */
    fun checked(index: Int) {
        if (index >= 0 && index < tabs.size) {
            // The click is posted to the message queue. performClick runs the handler from
            // addTabItem, so the listener is notified too.
            post {
                tabs[index].performClick()
            }
        }
    }

    /**
     * 添加一个BottomBarTab到集合中
     * */
    fun addTabItem(tab: BottomBarTab): BottomTabBar {
        tab.setOnClickListener {
            val position = tab.tabPosition
            // The listener fires before the selection changes. It fires even when the already
            // selected tab is clicked again.
            listener?.onTabSelected(tab.tabPosition)
            tab.isSelected = true
            if (currentPosition != position) {
                tabs[currentPosition].isSelected = false
            }
            currentPosition = position
        }
        // The colors are copied when the tab is added, so later changes to the bar's colors do not
        // reach tabs already added.
        tab.selColor = selColor
        tab.unselColor = unselColor
        // The child count before addView becomes the new tab's index, so the first tab gets 0 and
        // is selected.
        tab.tabPosition = childCount
        tab.layoutParams = layoutParams
        addView(tab, tabParams)
        tabs.add(tab)
        return this
    }

    interface OnTabSelectedListener {
        /**
         * Tab被选中回调方法
         * */
        fun onTabSelected(position: Int)
    }

}
