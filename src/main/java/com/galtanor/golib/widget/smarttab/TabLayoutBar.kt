/*
 * A horizontal radio group that builds one icon-and-title RadioButton per TabEntity and highlights
 * the checked tab. addTabs appends entities and buttons together, so tabsEntity and tabs share
 * indexes, and each new button's tag holds its index. When the user checks a button,
 * onCheckedChanged reads that tag, tells the listener, then calls setCurrentTab. setCurrentTab
 * repaints every tab with its unselected icon and color, then gives the chosen one its selected
 * look.
 */
package com.galtanor.golib.widget.smarttab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.galtanor.golib.utils.DrawableUtils

import java.util.ArrayList

class TabLayoutBar : RadioGroup, RadioGroup.OnCheckedChangeListener {

    interface OnTabSelectedListener {
        fun onTabSelected(parent: ViewGroup, index: Int)
    }

    class TabEntity {
        var iconSelRes: Int = 0
        var iconUnselRes: Int = 0
        var title: String = ""
        var selTextColor: Int = Color.BLUE
        var unselTextColor: Int = Color.GRAY


    }

    /**
     * These two lists must stay the same length, because setCurrentTab indexes both with the same
     * position.
     */
    lateinit var tabsEntity: MutableList<TabEntity>
    lateinit var tabs: MutableList<RadioButton>

    var tabSelectedListener: OnTabSelectedListener? = null

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
        tabsEntity = ArrayList<TabEntity>()
        tabs = ArrayList<RadioButton>()
        setOnCheckedChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        tabsEntity = ArrayList<TabEntity>()
        tabs = ArrayList<RadioButton>()
        setOnCheckedChangeListener(this)
    }

    fun addTabs(tabs: List<TabEntity>) {
        tabsEntity.addAll(tabs)

        // Only the tabs added now get buttons; their indexes follow the earlier tabs'.
        var i = tabsEntity.size - tabs.size
        for (t in tabs) {
            val tabBtn = RadioButton(context)
            // Removing the radio circle leaves only the top icon and the title as the button's
            // visuals.
            tabBtn.buttonDrawable = null
            tabBtn.setCompoundDrawables(null, DrawableUtils.getDrawable(context, tabsEntity[i].iconUnselRes), null, null)
            tabBtn.text = t.title
            tabBtn.textAlignment = View.TEXT_ALIGNMENT_CENTER
            tabBtn.tag = i

            this.tabs.add(tabBtn)
            this.addView(tabBtn, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            i++

        }

        // Every call resets the highlight to the first tab, even when earlier tabs exist. It only
        // repaints and does not check a button, so the listener is not called.
        setCurrentTab(0)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val checkedBtn = group!!.findViewById<RadioButton>(checkedId)
        // The cast relies on the checked child being a button from addTabs. For example, the third
        // button added has tag 2.
        val index = checkedBtn.tag as Int
        // The listener runs before the repaint.
        tabSelectedListener?.onTabSelected(group, index)
        setCurrentTab(index)
    }

    fun setCurrentTab(index: Int) {
        // An out-of-range index, or any index when there are no tabs, is silently ignored.
        if (tabs.size > index && index >= 0) {

            // All tabs are reset first, so the previously selected tab loses its selected icon and
            // color.
            for (i in 0..tabs.size - 1) {
                tabs[i].setCompoundDrawables(null, DrawableUtils.getDrawable(context, tabsEntity[i].iconUnselRes), null, null)
                tabs[i].setTextColor(tabsEntity[i].unselTextColor)
            }
            tabs[index].setCompoundDrawables(null, DrawableUtils.getDrawable(context, tabsEntity[index].iconSelRes), null, null)
            tabs[index].setTextColor(tabsEntity[index].selTextColor)
        }
    }
}
