/*
 * Converts dp and sp to pixels and reads the screen width, all from the context's current
 * DisplayMetrics. At density 2.75, dp2px turns 10 dp into 27.5 + 0.5 = 28 px; sp2px returns an
 * unrounded Float.
 */
package com.galtanor.golib.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue

/**
 * 屏幕尺寸与单位换算
 */
object ScreenUtils {

    /**
     * dp转px，四舍五入
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * sp转px，跟随系统字体缩放
     */
    fun sp2px(context: Context, spValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics)
    }

    /**
     * 屏幕宽度（px）
     */
    fun getScreenWidth(activity: Activity): Int {
        return activity.resources.displayMetrics.widthPixels
    }
}
