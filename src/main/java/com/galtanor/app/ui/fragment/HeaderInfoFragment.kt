/*
 * Lets the driver edit their name and phone number, confirmed by an SMS code, and change their
 * head image. onCreateView wires three actions: sending the code for the entered phone, submitting
 * the edit to "JHDriver/EditAccount", and uploading an image picked in the child HeadImgFragment.
 * onViewCreated then fills the fields and the avatar from App.driver. Because onViewCreated uses
 * fragPicker, which onCreateView looks up, the two must run in that order.
 */
package com.galtanor.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.EditAccount
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.SendMsgCodeParam
import com.galtanor.app.entity.UploadParams
import com.galtanor.golib.ui.fragment.HeadImgFragment
import com.galtanor.golib.widget.timer.CountDownTimerView

class HeaderInfoFragment : JHBaseFragment() {

    /**
     * Found in onCreateView and used again in onViewCreated to show the current avatar.
     */
    var fragPicker: HeadImgFragment? = null
    var oldPhoneNo = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_header_info, container, false)

        view.findViewById<TextView>(com.galtanor.golib.R.id.tvTitle).setOnClickListener {
            _mActivity.onBackPressed()
        }

        view.findViewById<CountDownTimerView>(R.id.btnSendCode).setOnClickListener(object : CountDownTimerView.OnClickListener {
            override fun onClick(view: CountDownTimerView) {
                val etPhone = requireView().findViewById<EditText>(R.id.etPhone)
                val phone = etPhone.text.toString()
                if (phone.isEmpty()) {
                    toastError("手机号码不能为空")
                    return
                }
                // This handler reads App.driver with !!, so a driver must be set when the button
                // is tapped.
                val driverId = App.driver!!.id.toString()
                // Sends the phone number, the driver id and the fixed value 4, and passes the
                // timer view along with the request.
                sendMsgCode(
                    SendMsgCodeParam(phone, driverId, 4),
                    "SMSSend/SMSSendingToken", view
                )
            }

            // Returns true exactly when the phone field is empty, the same case onClick rejects.
            override fun isSuccess(): Boolean {
                val etPhone = requireView().findViewById<EditText>(R.id.etPhone)
                return etPhone.text.toString().isEmpty()
            }

        })

        view.findViewById<TextView>(R.id.tvOK).setOnClickListener {
            val etCode = requireView().findViewById<EditText>(R.id.etVerifyCode)
            val code = etCode.text.toString()
            // The code is checked first, so an empty code is reported even when the name or phone
            // is also empty.
            if (code.isEmpty()) {
                toastError("验证码不能为空")
                return@setOnClickListener
            }
            val userName = requireView().findViewById<EditText>(R.id.etUserName).text.toString()
            val newPhoneNo = requireView().findViewById<EditText>(R.id.etPhone).text.toString()
            if (userName.isEmpty() || newPhoneNo.isEmpty()) {
                toastError("修改内容不能为空!")
                return@setOnClickListener
            }
            val editAccount = EditAccount(userName, newPhoneNo, code)

            val type = object : TypeToken<JhResponse<Boolean>>() {}.type
            // On a reply, the server's message is shown and the stack returns to SelfInfoFragment.
            upJsonRequest<Boolean, Any>("JHDriver/EditAccount", editAccount, type) { response ->
                toastSuccess(response.body().msg)
                popTo(SelfInfoFragment::class.java, true)
            }
        }

        // The cast throws if no HeadImgFragment is found under fragHeader.
        fragPicker =
            childFragmentManager.findFragmentById(R.id.fragHeader) as HeadImgFragment
        fragPicker!!.setOnSelectedImgListener { path ->

            val driverId = App.driver!!.id.toString()
            // Only the driver id changes here; "DriverImg", 0 and 91 are fixed for every upload.
            val uploadParams = UploadParams("DriverImg", 0, 91, driverId)
            uploadImage(path, uploadParams) { response ->
                toastSuccess(response.body().msg)
            }
        }
        // The swipe-back wrapper, not the inflated layout, becomes this fragment's root view.
        return attachToSwipeBack(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a driver, the fields keep whatever the layout gives them.
        if (App.driver != null) {
            val driver = App.driver!!

            oldPhoneNo = driver.driverPhone
            requireView().findViewById<EditText>(R.id.etUserName).setText(driver.driverName)
            requireView().findViewById<EditText>(R.id.etPhone).setText(driver.driverPhone)
            requireView().findViewById<TextView>(R.id.tvAccount).text = driver.userCode

            // The avatar is loaded only when the driver's img91 has a non-empty file path.
            if (!driver.img91.fileSrc.isNullOrEmpty()) {
                fragPicker!!.loadCircle(driver.img91.fileSrc)
            }
        }
    }

    companion object {
        /**
         * An empty Bundle is attached so that arguments is never null.
         */
        fun newInstance() = HeaderInfoFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}
