/*
 * Defines the common base for page indicators. Subclasses restyle the tab views when a page is
 * chosen through setCurrentTab, and animate each tab view through animation, where they can reuse
 * animationScale. The nested enums name the pager modes and bar placements that SmartPager reads
 * from XML. animScaleXY and animAlpha are read on every animationScale call, so changing them
 * affects only later animations.
 */
package com.galtanor.pageindicator

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter

abstract class Indicator(protected var context: Context) {
    enum class FunctionType {
        Banner, TabHost, ScrollTab
    }

    enum class TabHostBarLayout {
        TOP, BOTTOM
    }

    enum class ScrollTabLayout {
        TOP, LEFT
    }

    var animScaleXY = 1.3f
    var animAlpha = 0.5f

    // 頁碼指示器的樣式
    abstract fun setCurrentTab(position: Int, container: LinearLayout, adapter: PagerAdapter)

    // 頁碼指示器的動畫
    abstract fun animation(view: View, isCurrentItem: Boolean)

    // 縮放動畫
    protected fun animationScale(view: View, isCurrentItem: Boolean) {
        // Only end values are given, so each animator starts from the view's current value: the
        // selected tab grows to animScaleXY (1.3 by default) at full opacity, and the others
        // return to scale 1 and fade to animAlpha (0.5).
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", if (isCurrentItem) animScaleXY else 1.0f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", if (isCurrentItem) animScaleXY else 1.0f)
        val alpha = ObjectAnimator.ofFloat(view, "alpha", if (isCurrentItem) 1.0f else animAlpha)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY).with(alpha)
        animatorSet.setDuration(200)
        animatorSet.start()
    }
}
