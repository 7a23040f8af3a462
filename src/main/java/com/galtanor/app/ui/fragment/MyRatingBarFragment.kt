/*
 * Shows a screen with no dynamic content. Tapping the title view sends the host activity back, and
 * the inflated view is wrapped by attachToSwipeBack before it is returned.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class MyRatingBarFragment : JHBaseFragment() {
    companion object {
        /**
         * The arguments bundle is empty, but it is set so that code reading arguments later finds
         * a non-null Bundle.
         */
        fun newInstance(): MyRatingBarFragment {
            val args = Bundle()
            val fragment = MyRatingBarFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(com.galtanor.app.R.layout.fragment_my_rating_bar, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener() {
            _mActivity.onBackPressed()
        }
        return attachToSwipeBack(view)
    }
}
