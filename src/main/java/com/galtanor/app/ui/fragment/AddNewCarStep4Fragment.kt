/*
 * Shows the fourth-step layout and holds no data of its own. Tapping the title triggers the host
 * activity's back press, and the view is returned wrapped by attachToSwipeBack.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtanor.app.R

class AddNewCarStep4Fragment : JHBaseFragment() {

    companion object {
        fun newInstance(): AddNewCarStep4Fragment {
            // The arguments Bundle stays empty, so this fragment receives nothing from its caller.
            val args = Bundle()
            val fragment = AddNewCarStep4Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_add_new_car_step4, container, false)

        view.findViewById<TextView>(R.id.tvTitle).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    _mActivity.onBackPressed()
                }
            }
        )
        return attachToSwipeBack(view)
    }


}
