/*
 * Styles scroll-tab labels. On each selection it rewrites every tab's title from the adapter and
 * colors only the selected one differently, and it animates labels with the shared scale and fade.
 */
package com.galtanor.pageindicator

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

class ScrollTabIndicator(context: Context) : Indicator(context) {
    // 頁碼指示器的樣式
    override fun setCurrentTab(position: Int, container: LinearLayout, adapter: PagerAdapter) {
        for (i in 0 until adapter.count) {
            // Assumes the container holds one FrameLayout per adapter page, each with a tvTabs
            // TextView; another child type, or fewer children than adapter.count, throws here.
            val frameLayout = container.getChildAt(i) as FrameLayout
            val tvTabs = frameLayout.findViewById<TextView>(R.id.tvTabs)
            tvTabs.text = adapter.getPageTitle(i)
            tvTabs.setTextColor(if (i == position) Color.parseColor("#3498DB") else Color.GRAY)
        }
    }

    // 頁碼指示器的動畫
    override fun animation(view: View, isCurrentItem: Boolean) {
        animationScale(view, isCurrentItem)
    }

}
