/*
 * Hosts the empty-car publishing screen as two tabbed pages, new publication and publication
 * history. `onCreateView` builds the page list and wires the toolbar icons and title through the
 * parent MainFragment. `onViewCreated` attaches a pager adapter over that list and binds the tab
 * bar. Selecting the history tab reloads its list.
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

class EmptyCarFragment : JHBaseFragment() {

    companion object {
        fun newInstance(): EmptyCarFragment {
            val args = Bundle()
            val fragment = EmptyCarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var tabBar: HorizontalTab? = null
    private var viewPager: ViewPager? = null
    /**
     * The adapter's page count comes from this list, so it must stay the same length as
     * `fragments`, in the same order.
     */
    private val titles = arrayListOf(
        "新增发布",
        "历史发布"
    )
    private var fragments: ArrayList<JHBaseFragment> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_empty_car, container, false)

        tabBar = view.findViewById(R.id.htPager)
        viewPager = view.findViewById(R.id.viewPager)
        // Both icon callbacks and the title call cast `parentFragment` to MainFragment. They throw
        // if the fragment is hosted elsewhere.
        setLeftIconAndRightIconClickListener({ (parentFragment as MainFragment).startBrotherFragment(SelfInfoFragment.newInstance()) }, { (parentFragment as MainFragment).startBrotherFragment(PrivateMsgFragment.newInstance()) })
        fragments.add(PubNewCarFragment.newInstance())
        fragments.add(HistoryPubListFragment.newInstance())
        (parentFragment as MainFragment).setTitle("空车发布")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page fragments are created once in `onCreateView`, and the adapter only hands them
        // out by index.
        viewPager!!.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return fragments[i]
            }

            override fun getCount(): Int {
                return titles.size
            }


            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // Skipping the superclass call keeps each page fragment attached when it leaves the
            // offscreen range.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Pages are kept alive instead of being destroyed
            }
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Index 1 is the history page, and selecting it each time refreshes its list.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    (fragments[position] as HistoryPubListFragment).reload()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Runs after the adapter is set, so the tab bar can read the page titles and count.
        tabBar!!.setViewPager(viewPager!!)
    }

}
