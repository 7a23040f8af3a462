/*
 * Mutable settings for a dialog: layout, size, animation, dimming, gravity, text and listeners.
 */
package com.galtanor.golib.widget.popup.dialog

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.galtanor.golib.R

class DialogOptions(var context: Context) {
    var layoutRes: Int = 0
    var layoutView: View? = null
    var width: Int = 0
    var height: Int = 0
    var animRes: Int = R.style.PopupFromUp
    var isPopFromBottom: Boolean = false
    var isDefaultDialog: Boolean = false
    var outsideCancelable: Boolean = true
    var isCancelable: Boolean = true
    /**
     * The defaults give a centered dialog at a 0.85 width fraction with 0.2 dim, with both cancel
     * flags true.
     */
    var percentWidth: Float = 0.85f
    var dimAmount: Float = 0.2f
    var gravity: Int = Gravity.CENTER
    var title: String = ""
    var tipContent: String = ""
    var defaultDialogOnClickButtonListener:DefaultDialogOnClickButtonListener? = null
    var customListener: CustomLayoutListener? = null


    /**
     * This is computed once at construction, so context must be a FragmentActivity or the cast
     * throws ClassCastException.
     */
    var fragmentManager: FragmentManager = (context as FragmentActivity).supportFragmentManager




}
