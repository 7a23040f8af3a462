/*
 * Supplies the indicator used in banner mode, where both tab styling and tab animation do nothing
 * because that mode shows the pager without a visible tab bar.
 */
package com.galtanor.pageindicator

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter

class BannerIndicator(context: Context) : Indicator(context) {
    // 頁碼指示器的樣式
    override fun setCurrentTab(position: Int, container: LinearLayout, adapter: PagerAdapter) {}

    // 頁碼指示器的動畫
    override fun animation(view: View, isCurrentItem: Boolean) {}

}
