/*
 * Shows the user's orders as three swipeable pages under a horizontal tab bar. onCreateView finds
 * the tab bar and pager, builds the page fragments and sets the parent's title. onViewCreated,
 * which runs after it, attaches a pager adapter and binds the tab bar to the pager. Page i gets
 * titles[i] and the OrderItemFragment built with i + 1.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.galtanor.app.R
import com.galtanor.golib.widget.smarttab.HorizontalTab

import java.util.ArrayList

class MyOrderFragment : JHBaseFragment() {

    /**
     * Both views are null until onCreateView assigns them.
     */
    var htTabBar: HorizontalTab? = null
    var vpMyorder: ViewPager? = null

    /**
     * The order of these titles must match the order of the pages in initFragments.
     */
    val titles = arrayOf("运输中", "已取消", "已完成")
    private var fragments = ArrayList<OrderItemFragment>()


    /**
     * Pages are built with 1, 2 and 3, in the same order as the titles.
     */
    private fun initFragments() {

        fragments.add(OrderItemFragment(1))
        fragments.add(OrderItemFragment(2))
        fragments.add(OrderItemFragment(3))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_my_order, container, false)
        htTabBar = rootView.findViewById(R.id.htMyOrdrTab)
        vpMyorder = rootView.findViewById(R.id.vpMyOrder)
        initFragments()
        (parentFragment as MainFragment).setTitle("我的订单")
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pages are child fragments, so they are managed by childFragmentManager and tied to
        // this fragment's lifecycle.
        vpMyorder?.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                // initFragments appends again each time the view is created, so the count follows
                // titles.
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {

                return titles[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Pages are kept instead of being destroyed
            }
        }

        // `!!` assumes onCreateView found both views. Binding happens after the adapter is set, so
        // the tab bar can read the page titles.
        htTabBar!!.setViewPager(vpMyorder!!)
    }


    companion object {
        fun newInstance(): MyOrderFragment {
            val args = Bundle()
            val fragment = MyOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
