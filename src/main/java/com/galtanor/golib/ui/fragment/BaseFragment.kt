/*
 * Base fragment with swipe-back support that keeps the hosting BaseActivity and forwards toast and
 * alert calls to it. The reference is set in onAttach or through setActivity. While it is null,
 * getContext falls back to the application instance and the forwarding methods do nothing.
 */
package com.galtanor.golib.ui.fragment

import android.content.Context

import com.galtanor.golib.GoApplication
import com.galtanor.golib.ui.BaseActivity

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment

/**
 * Fragment基类
 */
open class BaseFragment : SwipeBackFragment() {

    private var activity: BaseActivity? = null

    val baseActivity: BaseActivity?
        get() = activity

    protected fun setActivity(activity: BaseActivity?) {
        this.activity = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a BaseActivity, so any subclass
        // must be attached to one.
        activity = context as BaseActivity
    }

    override fun getContext(): Context {
        if (activity == null) {
            return GoApplication.instance
        }
        return activity as BaseActivity
    }

    fun toastSuccess(msg: String) {
        if (activity != null) {
            (activity as BaseActivity).toastSuccess(msg)
        }
    }

    fun toastError(msg: String) {
        if (activity != null) {
            (activity as BaseActivity).toastError(msg)
        }
    }

    fun alert(title: String, content: String, onClickOk: () -> Unit) {
        if (activity != null) {
            (activity as BaseActivity).alert(title, content, onClickOk)
        }
    }
}
