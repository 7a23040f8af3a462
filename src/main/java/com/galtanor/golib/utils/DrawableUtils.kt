package com.galtanor.golib.utils

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Drawable工具类
 */
object DrawableUtils {

    /**
     * 获取设置好边界的drawable
     *
     * @param context Context
     * @param resId Int
     * @return Drawable
     */
    fun getDrawable(context: Context, resId: Int): Drawable {
        val drawable = context.resources.getDrawable(resId, context.theme)
        // Bounds are set to the intrinsic size so the drawable can be passed to
        // setCompoundDrawables, which needs bounds.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }

}
