/*
 * Builds the driver's personal-info screen, where each row opens another fragment when tapped.
 * Some rows first ask the server and act only on its Boolean answer. As the view is built, it also
 * fetches the driver record and stores it in the shared App.driver before filling the name, phone,
 * account, work checkbox and avatar. The view is returned wrapped for swipe-back.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.Driver
import com.galtanor.app.entity.JhResponse
import com.galtanor.golib.widget.netimgv.NetImageView

/**
 * 个人信息
 */
class SelfInfoFragment : JHBaseFragment() {

    companion object {
        /**
         * Passes an empty arguments Bundle, since the screen reads no arguments.
         */
        fun newInstance() = SelfInfoFragment().apply { arguments = Bundle() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_self_info, container, false)

        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener { _mActivity.onBackPressed() }
        view.findViewById<LinearLayout>(R.id.llBaseInfo).setOnClickListener { start(BaseInfoPreviewFragment.newInstance()) }
        view.findViewById<TextView>(R.id.tvException).setOnClickListener { start(ExceptionDeclareFragment.newInstance()) }
        view.findViewById<TextView>(R.id.tvPrivateLetter).setOnClickListener { start(PrivateMsgFragment.newInstance()) }
        view.findViewById<TextView>(R.id.tvMyRatingBar).setOnClickListener { start(MyRatingBarFragment.newInstance()) }
        view.findViewById<TextView>(R.id.tvSetting).setOnClickListener { start(SettingsFragment.newInstance()) }
        view.findViewById<TextView>(R.id.tvMyPay).setOnClickListener { start(MyPayFragment.newInstance()) }
        // Opens the car screen only when IsPerfect returns true; on false the tap does nothing and
        // shows no message.
        view.findViewById<TextView>(R.id.tvMyCar).setOnClickListener { upJsonRequest<Boolean, Any>("JHDriver/IsPerfect", Any(), object : TypeToken<JhResponse<Boolean>>() {}.type) { if (it.body().data!!) start(MyCarFragment.newInstance()) } }
        // The checkbox has already flipped locally before the request, and the reply only triggers
        // a success toast with the server's msg.
        view.findViewById<CheckBox>(R.id.cbStartWork).setOnClickListener { upJsonRequest<Boolean, Any>("JHDriver/IsStart", Any(), object : TypeToken<JhResponse<Boolean>>() {}.type) { toastSuccess(it.body().msg) } }
        view.findViewById<RelativeLayout>(R.id.rlHeader).setOnClickListener {
            upJsonRequest("JHDriver/IsEdit", Any(), object : TypeToken<JhResponse<Boolean>>() {}.type) {
                // Unlike the car row, a false answer here shows the server's msg as an error
                // toast.
                if (it.body().data!!)     // 跳转到修改头像
                    start(HeaderInfoFragment.newInstance())
                else
                    toastError(it.body().msg)
            }
        }

        // Fills the views only when the response arrives, so they keep their layout defaults until
        // then.
        upJsonRequest("JHDriver/GetPage", Any(), object : TypeToken<JhResponse<Driver>>() {}.type) {
            App.driver = it.body().data
            view.findViewById<TextView>(R.id.tvUserName).text = App.driver!!.driverName
            view.findViewById<TextView>(R.id.tvPhone).text = App.driver!!.driverPhone
            // Sets the checkbox from the server's isStart, so the displayed work state follows the
            // fetched record rather than earlier taps.
            view.findViewById<CheckBox>(R.id.cbStartWork).isChecked = App.driver!!.isStart
            view.findViewById<TextView>(R.id.tvAccount).text = "账号 " + App.driver!!.userCode
            // The avatar is loaded only when a file source exists; otherwise the layout's default
            // header image stays.
            if (App.driver!!.img91.fileSrc != null)
                view.findViewById<NetImageView>(R.id.imgvHeader).loadCircle(App.driver!!.img91.fileSrc)
        }

        return attachToSwipeBack(view)
    }

}
