package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.galtanor.app.R
import com.galtanor.app.entity.SrcInfoQueryType
import com.galtanor.golib.widget.smarttab.BottomBarTab
import com.galtanor.golib.widget.smarttab.BottomTabBar

/**
 * 主界面: the root of the fragment stack. Four bottom tabs (空车发布, 货源信息, 我的订单, 我的收益),
 * a title bar that the shown tab sets through setTitle / setTitleBar, and a right drawer holding
 * SrcFilterFragment. Screens the tabs open are started over this fragment with start().
 */
class MainFragment : JHBaseFragment() {

    companion object {
        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val titles = arrayListOf("空车发布", "货源信息", "我的订单", "我的收益")
    private val selected = arrayListOf(R.mipmap.tab_empty_car_sel, R.mipmap.tab_source_sel, R.mipmap.tab_myorder_sel, R.mipmap.tab_money_sel)
    private val unselected = arrayListOf(R.mipmap.tab_empty_car_unsel, R.mipmap.tab_source_unsel, R.mipmap.tab_my_order_unsel, R.mipmap.tab_money_unsel)

    private var drawerLayout: DrawerLayout? = null
    private var currentTab = 0

    /**
     * The title bar each tab last set, given back to it when the tab is shown again.
     */
    private val tabTitleBars = arrayOfNulls<() -> Unit>(titles.size)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        drawerLayout = view.findViewById(R.id.drawerLayout)
        // The tabs bind their title icons through setLeftIconAndRightIconClickListener, which
        // reads this bar.
        titleBar = view.findViewById(R.id.rlTitleBar)
        val tabsBar = view.findViewById<BottomTabBar>(R.id.tabsBar)
        for (i in titles.indices) {
            tabsBar.addTabItem(BottomBarTab(requireContext(), selected[i], unselected[i], titles[i]))
        }
        tabsBar.listener = object : BottomTabBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                showTab(position)
            }
        }
        if (tabFragment(0) == null) {
            childFragmentManager.beginTransaction().add(R.id.flTabContainer, newTab(0), "tab0").commit()
        }
        return view
    }

    private fun tabFragment(position: Int) = childFragmentManager.findFragmentByTag("tab$position")

    private fun newTab(position: Int): JHBaseFragment = when (position) {
        0 -> EmptyCarFragment.newInstance()
        1 -> SrcInfoFragment.newInstance()
        2 -> MyOrderFragment.newInstance()
        else -> MyMoneyFragment.newInstance()
    }

    /**
     * Shows the tab at position and hides the one shown before. A tab is created the first time it
     * is shown; later it keeps its state and gets its title bar back.
     */
    private fun showTab(position: Int) {
        if (position == currentTab) return
        val transaction = childFragmentManager.beginTransaction()
        tabFragment(currentTab)?.let { transaction.hide(it) }
        val target = tabFragment(position)
        if (target == null) {
            transaction.add(R.id.flTabContainer, newTab(position), "tab$position")
        } else {
            transaction.show(target)
        }
        currentTab = position
        transaction.commit()
        tabTitleBars[position]?.invoke()
    }

    /**
     * The default title bar with the given title.
     */
    fun setTitle(title: String) {
        setTitleBar(R.mipmap.ico_left_1, R.mipmap.ico_right_1, 0, title, 0x40A3F3)
    }

    /**
     * Sets the icons (0 hides the plus icon), the title and the background colour, given as RGB,
     * of the title bar, and keeps them for the tab now shown.
     */
    fun setTitleBar(leftIcon: Int, rightIcon: Int, plusIcon: Int, title: String, color: Int) {
        val apply: () -> Unit = {
            titleBar?.let { bar ->
                bar.findViewById<ImageView>(R.id.imgvLeftIco).setImageResource(leftIcon)
                bar.findViewById<ImageView>(R.id.imgvMsg).setImageResource(rightIcon)
                bar.findViewById<ImageView>(R.id.imgvPlus).apply {
                    visibility = if (plusIcon == 0) View.GONE else View.VISIBLE
                    if (plusIcon != 0) setImageResource(plusIcon)
                }
                bar.findViewById<TextView>(R.id.tvTitle).text = title
                bar.setBackgroundColor(color or 0xFF000000.toInt())
            }
        }
        tabTitleBars[currentTab] = apply
        apply()
    }

    fun openRightDrawer() {
        if (childFragmentManager.findFragmentById(R.id.flDrawer) == null) {
            childFragmentManager.beginTransaction().add(R.id.flDrawer, SrcFilterFragment()).commitNow()
        }
        drawerLayout?.openDrawer(GravityCompat.END)
    }

    /**
     * Closes the drawer and lists the source info again with the drawer's filter.
     */
    fun closeDrawer(queryParams: SrcInfoQueryType) {
        drawerLayout?.closeDrawer(GravityCompat.END)
        (tabFragment(1) as SrcInfoFragment?)?.queryByDrawerFilter(queryParams)
    }
}
