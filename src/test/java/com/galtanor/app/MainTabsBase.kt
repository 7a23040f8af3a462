package com.galtanor.app

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galtanor.app.ui.MainActivity
import com.galtanor.app.ui.fragment.MainFragment
import com.galtanor.backend.Backend
import com.galtanor.golib.widget.smarttab.BottomTabBar

/** Helpers for the jobs reached from MainFragment's tabs. */
abstract class MainTabsBase : AppTest() {

    /** A driver with a complete profile and one usable car, logged in on MainActivity. */
    fun openMainWithCar(phone: String = "13800000001"): MainActivity {
        val main = openMain(phone)
        Backend.completeProfile(Backend.tokenFor(phone)!!)
        Backend.addCar(Backend.tokenFor(phone)!!, "粤A11111")
        return main
    }

    fun FragmentActivity.mainFragment() = supportFragmentManager.fragments.first { it is MainFragment } as MainFragment

    /** Taps bottom tab [index] and returns the tab's fragment. */
    inline fun <reified F : Fragment> FragmentActivity.tab(index: Int): F {
        val mf = mainFragment()
        mf.requireView().findViewById<BottomTabBar>(R.id.tabsBar).getChildAt(index).performClick()
        idle()
        return mf.childFragmentManager.findFragmentByTag("tab$index") as F
    }

    /** Shows page [index] of the ViewPager [pagerId] in [f] and returns that page's fragment. */
    inline fun <reified F : Fragment> page(f: Fragment, pagerId: Int, index: Int): F {
        val vp = f.requireView().findViewById<ViewPager>(pagerId)
        vp.currentItem = index
        idle()
        return f.childFragmentManager.fragments.filterIsInstance<F>().first { it.view?.parent != null && it.userVisibleHint }
    }

    /** The RecyclerView [id] of [f], laid out so that its rows exist. */
    fun rv(f: Fragment, id: Int = R.id.rvList): RecyclerView {
        val rv = f.requireView().findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 20000)
        return rv
    }

    fun row(f: Fragment, position: Int, id: Int = R.id.rvList): View =
        rv(f, id).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Waits until the list's adapter holds [count] data rows, running any load-more it asks for;
     * then waits until every request has been answered (a user taps a list that has settled).
     */
    fun waitForRows(f: Fragment, count: Int, id: Int = R.id.rvList) {
        waitFor("$count rows") { rows(f, id).size == count }
        settle()
    }

    @Suppress("UNCHECKED_CAST")
    fun rows(f: Fragment, id: Int = R.id.rvList): List<Any> =
        ((rv(f, id).adapter as? com.chad.library.adapter.base.BaseQuickAdapter<Any, *>)?.data ?: emptyList<Any>()).toList()

    fun allViews(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else listOf(v)

    /** The KoDialog shown now (bottom list or alert). */
    fun FragmentActivity.koDialog(): DialogFragment {
        waitFor("dialog") { (supportFragmentManager.findFragmentByTag("KoDialog") as DialogFragment?)?.view != null }
        return supportFragmentManager.findFragmentByTag("KoDialog") as DialogFragment
    }

    /** Confirms the alert shown now. */
    fun FragmentActivity.confirmAlert() {
        koDialog().requireView().findViewById<View>(R.id.btnOK).performClick()
        idle()
    }
}
