/*
 * Styles the tabs for the current page. For each adapter page, child i of container is marked
 * selected when i equals position, and its tvTabs gets the page title and a fixed colour, or grey
 * when not selected. Animation is passed to animationScale with the same flag.
 */
package com.galtanor.pageindicator

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/**
 * TabHost模式：选中的tab文字变色并标记为selected，切换时缩放动画
 */
class TabHostIndicator(context: Context) : Indicator(context) {
    // 頁碼指示器的樣式
    override fun setCurrentTab(position: Int, container: LinearLayout, adapter: PagerAdapter) {
        for (i in 0 until adapter.count) {
            // Tab i is child i of the container; a missing tab or tvTabs is skipped.
            val tabView = container.getChildAt(i) as? ViewGroup ?: continue
            // The selected state is set before the tvTabs lookup, so a tab without that text view
            // is still marked.
            tabView.isSelected = i == position
            val tvTabs: TextView = tabView.findViewById(R.id.tvTabs) ?: continue
            tvTabs.text = adapter.getPageTitle(i)
            tvTabs.setTextColor(if (i == position) Color.parseColor("#3498DB") else Color.GRAY)
        }
    }

    // 頁碼指示器的動畫
    override fun animation(view: View, isCurrentItem: Boolean) {
        animationScale(view, isCurrentItem)
    }

}
