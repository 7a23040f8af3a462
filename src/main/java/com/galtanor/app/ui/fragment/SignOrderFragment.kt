/*
 * Drives the order sign-off screen. It reads the phone number and order code from the fragment
 * arguments and links a child image-upload fragment to the order. The user can request an SMS code
 * through the countdown view. On the sign button it checks that the upload succeeded and a code
 * was typed, then posts the order code and verification code as JSON. The arguments must hold both
 * signPhone and orderCode, since several lines force them non-null.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.R
import com.galtanor.app.entity.ImgFile
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.SendMsgCodeParam
import com.galtanor.golib.widget.timer.CountDownTimerView
import com.lzy.okgo.model.Response
import java.util.ArrayList

class SignOrderFragment : JHBaseFragment() {
    var etVerifyCode : EditText? = null
    var fragPicker : UploadImgHelperFragment? = null

    companion object {
        /**
         * Creates the fragment with an empty argument bundle, so the caller must put orderCode in
         * it before the view is built, or the forced non-null reads in onCreateView throw.
         */
        fun newInstance(): SignOrderFragment {
            val args = Bundle()
            val fragment =
                SignOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_sign_order, container, false)
        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener { _mActivity.onBackPressed() }
        view.findViewById<TextView>(R.id.tvPhone).text = arguments!!.getString("signPhone")
        etVerifyCode = view.findViewById<EditText>(R.id.etSignCode)
        // The cast throws if the layout has no fragSignPicker of this type, and init must run here
        // so that isUploadSuccess can be read later in optOrderByCode.
        fragPicker = childFragmentManager.findFragmentById(R.id.fragSignPicker) as UploadImgHelperFragment
        fragPicker!!.init("signOrder",arguments!!.getString("orderCode")!!)

        fragPicker!!.setUploadListener(object : UploadImgHelperFragment.OnUploadResponseListener {
            override fun onResponseListener(response: Response<JhResponse<ArrayList<ImgFile>>>?) {
                toastSuccess(response!!.body().msg)
            }
        })
        view.findViewById<CountDownTimerView>(R.id.countdownView).setOnClickListener (object : CountDownTimerView.OnClickListener{
            override fun isSuccess(): Boolean {
                return arguments!!.getString("signPhone")!!.isEmpty()
            }
            override fun onClick(view: CountDownTimerView) {
               sendMsgCode(SendMsgCodeParam(arguments!!.getString("signPhone")!!, arguments!!.getString("orderCode")!!,8),"SMSSend/SMSSendingToken",view)
            }
        })
        view.findViewById<Button>(R.id.btnSign).setOnClickListener {
            optOrderByCode(arguments!!.getString("orderCode")!!,"JHOrder/Sign")
        }
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            _mActivity.onBackPressed()
        }
        return attachToSwipeBack(view)
    }

    /**
     * Checks the upload first and the typed code second; either failure shows an error and returns
     * without a request. On a response the loading indicator is dismissed and the fragment is
     * popped.
     */
    private fun optOrderByCode(code:String, url:String){
        if(!fragPicker!!.isUploadSuccess()) {
            toastError("请上传回单凭证")
            return
        }

       var vCode = etVerifyCode!!.text.toString()
        if(vCode.isEmpty()) {
            toastError("签收码不能为空！")
            return
        }
        alert {
            popLoading()
            val param  = SignOrderParam(code, vCode)
            val type = object : TypeToken<JhResponse<Boolean>>() {}.type
            upJsonRequest<Boolean, Any>(url, param, type){
                dismissLoading()
                toastSuccess(it.body().msg)
                pop()
            }
        }
    }
}
