/*
 * Binds a horizontal tab strip to a ViewPager that shows four plain text pages, one per title. The
 * adapter creates each page as a TextView when the pager asks for it and removes that view when
 * the pager destroys it.
 */
package com.galtanor.app

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.galtanor.golib.ui.BaseActivity
import com.galtanor.golib.widget.smarttab.HorizontalTab

class TabsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        val titles = arrayOf<CharSequence>("首页", "消息", "联系人", "更多")
        val adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // instantiateItem returns the view itself as the page key, so matching a view to its
            // key is a plain equality check.
            override fun isViewFromObject(view: View, any: Any): Boolean {
                return view == any
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val textView = TextView(application)
                // For example, position 1 shows 消息-->1.
                textView.text = titles[position].toString() + "-->" + position
                textView.setTextColor(Color.BLUE)
                textView.gravity = Gravity.CENTER
                textView.setBackgroundColor(Color.GRAY)
                container.addView(textView)
                return textView
            }
        }
        findViewById<ViewPager>(R.id.vp).adapter = adapter
        // The adapter is set on the pager before the strip is bound to it, so the pager already
        // has its pages when setViewPager runs.
        findViewById<HorizontalTab>(R.id.tabs).setViewPager(findViewById<ViewPager>(R.id.vp))

    }
}
