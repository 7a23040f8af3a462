/*
 * Hosts three SrcInfoItemFragment list pages in a ViewPager with a tab bar, and drives their
 * sorting and filtering. The pages are created once and kept in fragments, so the adapter, the
 * sort listeners and queryByDrawerFilter all reach the shown page through viewPager.currentItem.
 * Sort choices become an orderType string, which is passed to the current page's reload along with
 * either an empty query or the drawer's filter. onCreateView must fill fragments before
 * onViewCreated builds the adapter that indexes it.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.galtanor.app.R
import com.galtanor.app.entity.SrcInfoQueryType
import com.galtanor.golib.widget.smarttab.HorizontalTab

/**
 * 货源信息
 */
class SrcInfoFragment : JHBaseFragment() {

    companion object {
        /**
         * Attaches an empty argument bundle; no argument is read back in this class.
         */
        fun newInstance(): SrcInfoFragment {
            val args = Bundle()
            val fragment = SrcInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var viewPager: ViewPager? = null
    private var htSrcTabBar: HorizontalTab? = null
    private var rgOrderBy: RadioGroup? = null

    /**
     * Order matches the pages added in initFragments. getCount uses titles.size, so both must keep
     * the same length.
     */
    private var titles = arrayOf("指派单", "抢单", "全部")
    private var fragments: ArrayList<SrcInfoItemFragment> = ArrayList()
    /**
     * Current freight direction. It changes only on a tap of the freight button.
     */
    private var freightOrder = "asc"
    /**
     * Sort string passed to reload. It starts as distance descending.
     */
    private var orderType = "AddressRange desc"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_src_info, container, false)
        viewPager = view.findViewById(R.id.vpSrcInfo)
        htSrcTabBar = view.findViewById(R.id.htSrcTabBar)
        rgOrderBy = view.findViewById(R.id.rgSrcFilter)
        rgOrderBy!!.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId){
                R.id.rbDistance -> {
                    // 距离
                    orderType = "AddressRange desc"
                }
                R.id.rbFreight -> {
                    // 运费
                    orderType = "SubletTotalPrice $freightOrder"
                }
                R.id.rbPubTime -> {
                    // 时间
                    orderType = "PublishTime desc"
                }
            }
            // Freight is skipped here because its click listener flips the direction and reloads;
            // handling it here too would reload twice on one tap. Every sort change reloads with
            // an empty query, which drops any drawer filter.
            if (rgOrderBy!!.checkedRadioButtonId != R.id.rbFreight) {
                fragments[viewPager!!.currentItem].reload(orderType, SrcInfoQueryType())
            }
        }

        // Fires on every tap, even when freight is already checked, so repeated taps keep toggling
        // the direction.
        rgOrderBy!!.findViewById<RadioButton>(R.id.rbFreight).setOnClickListener {
            // Direction flips before reloading, so starting from "asc" the first tap loads
            // descending. The flipped sort is kept for the drawer filter.
            freightOrder = if (freightOrder == "asc") "desc" else "asc"
            orderType = "SubletTotalPrice $freightOrder"
            fragments[viewPager!!.currentItem].reload(orderType, SrcInfoQueryType())
        }

        view.findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            (parentFragment as MainFragment).openRightDrawer()
        }

        // Fills fragments before onViewCreated sets the adapter that reads it.
        initFragments()

        (parentFragment as MainFragment).setTitle("货源信息")

        return view
    }

    private fun initFragments() {
        // The arguments 2, 1 and -1 pair with titles by position.
        fragments.add(SrcInfoItemFragment(2))
        fragments.add(SrcInfoItemFragment(1))
        fragments.add(SrcInfoItemFragment(-1))
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Only the page currently shown is refreshed each time this fragment becomes visible.
        fragments[viewPager?.currentItem!!].refresh()
    }

    fun queryByDrawerFilter(filterParams: SrcInfoQueryType) {
        // Keeps the current sort, unlike the sort listeners, which reload with an empty query.
        fragments[viewPager!!.currentItem].reload(orderType, filterParams)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses childFragmentManager so the pages are nested under this fragment.
        viewPager!!.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // Skipping super means FragmentPagerAdapter never detaches a page, so all three stay
            // attached and match the fragments list.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // pages are never destroyed
            }
        }
        // Binding after the adapter is set lets the tab bar see the page count and titles.
        htSrcTabBar!!.setViewPager(viewPager!!)
    }
}
