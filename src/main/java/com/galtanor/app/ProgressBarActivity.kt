/*
 * Fills the main fragment layout's bottom bar with four tabs, each with a title and selected and
 * unselected icons, and then sets a badge value on it.
 */
package com.galtanor.app

import android.app.Activity
import android.os.Bundle

import com.galtanor.golib.widget.smarttab.BottomBarTab
import com.galtanor.golib.widget.smarttab.BottomTabBar

class ProgressBarActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_main)
        val titles = arrayListOf("空车发布", "货源信息", "我的订单", "我的收益")
        val selected = arrayListOf(R.mipmap.tab_empty_car_sel, R.mipmap.tab_source_sel, R.mipmap.tab_myorder_sel, R.mipmap.tab_money_sel)
        val unselected = arrayListOf(R.mipmap.tab_empty_car_unsel, R.mipmap.tab_source_unsel, R.mipmap.tab_my_order_unsel, R.mipmap.tab_money_unsel)
        // The three lists are matched by index, so each title pairs with its own icons. They must
        // keep the same length, or the loop indexes past the end of an icon list.
        for (i in titles.indices) {
            findViewById<BottomTabBar>(R.id.tabsBar).addTabItem(BottomBarTab(this, selected[i], unselected[i], titles[i]))
        }
        findViewById<BottomTabBar>(R.id.tabsBar).setBadgeValue(2, 0)
    }

    override fun onResume() {
        super.onResume()
    }
}
