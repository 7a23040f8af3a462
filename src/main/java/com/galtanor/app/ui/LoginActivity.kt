/*
 * Signs a user in or registers them with a phone number and an SMS verification code. One flag,
 * isLogin, toggled by tapping tvTip, decides the SMS type, the endpoint, the request body shape
 * and which agreement page opens. A successful response sets App.token and App.isLoginSuccess,
 * persists one Authroize row through saveLoginState, then finishes this screen. It opens
 * MainActivity on the way out only when the returned token is non-empty.
 */
package com.galtanor.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.entity.Authroize
import com.galtanor.app.entity.JhResponse
import com.galtanor.app.entity.ResultRegister
import com.galtanor.app.entity.SendMsgCodeParam
import com.galtanor.golib.utils.ApkUtils
import com.galtanor.golib.widget.timer.CountDownTimerView
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : JhBaseActivity() {

    // Starts in login mode; flipping it switches the SMS type, endpoint, request body and
    // agreement page together.
    private var isLogin = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Sends a code only when the phone field is non-empty; the countdown view itself is handed
        // on to sendMsgCode.
        cdtSendMsg.setOnClickListener(object : CountDownTimerView.OnClickListener {
            override fun onClick(countDownTimerView: CountDownTimerView) {
                val phone = etPhone.text.toString()
                if (phone.length == 0) {
                    toastError("手机号码不能为空")
                    return
                }
                // The third argument is 2 in register mode and 1 in login mode, so after one tap
                // on tvTip the request carries 2.
                sendMsgCode(SendMsgCodeParam(phone, "", if (!isLogin) 2 else 1), "SMSSend/SMSSending", countDownTimerView)
            }

            override fun isSuccess(): Boolean {
                return etPhone.text.toString().length == 0
            }
        })

        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The agreement checkbox is checked first, then the code field; the phone field is
                // not re-checked here.
                if (!isCheckedAgreement()) {
                    toastError("你还未同意《用户协议》")
                    return
                }
                if (etVerify.text.toString().length == 0) {
                    toastError("验证码不能为空")
                    return
                }

                // Both success callbacks set isLoginSuccess to true just before calling this, so
                // the token length decides: an empty token closes the screen without opening
                // MainActivity.
                var start = {
                    if (App.isLoginSuccess && App.token.length > 0) {
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    }
                    finish()
                }

                // Shown before the request; each success callback below dismisses it as its first
                // step.
                popLoading()

                val url = if (isLogin) "Authroize" else "PubUser/Register"
                //登录
                if (isLogin) {
                    // Login sends phoneNumber/verificationCode, while register sends tel/authcode;
                    // both also send the device UUID, client type 1 and the app version name.
                    upJsonRequest<Authroize, Any>(url, LoginRequestBean(etPhone.text.toString(), etVerify.text.toString(), ApkUtils.getUUID(), 1, ApkUtils.getAppVersionName(this@LoginActivity)), object : TypeToken<JhResponse<Authroize>>() {}.type, false, { it ->
                        dismissLoading()
                        val data = it.body().data!!
                        App.token = data.token
                        App.isLoginSuccess = true
                        // Only token, expires and userId are copied into a fresh Authroize, and
                        // that copy is what gets stored.
                        val authroize = Authroize()
                        authroize.token = data.token
                        authroize.expires = data.expires
                        authroize.userId = data.userId
                        saveLoginState(authroize)
                        start()
                    })
                }
                //注册
                else {
                    upJsonRequest<ResultRegister, Any>(url, RegisterRequestBean(etPhone.text.toString(), etVerify.text.toString(), ApkUtils.getUUID(), 1, ApkUtils.getAppVersionName(this@LoginActivity)), object : TypeToken<JhResponse<ResultRegister>>() {}.type) {
                        dismissLoading()
                        val data = it.body().data!!
                        App.token = data.token
                        App.isLoginSuccess = true
                        val authroize = Authroize()
                        authroize.token = data.token
                        authroize.expires = data.expires
                        // The register response nests the user id under userInfo.id, unlike the
                        // flat userId in the login response.
                        authroize.userId = data.userInfo.id
                        saveLoginState(authroize)
                        start()
                    }
                }
            }
        })

        tvTip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Labels are switched to the other mode before the flag flips, so the button
                // always names the current mode.
                if (isLogin) {
                    btnLogin.setText("注册")
                    tvTip.setText(R.string.go_login)
                } else {
                    btnLogin.setText("登录")
                    tvTip.setText(R.string.go_register)
                }
                isLogin = !isLogin
            }
        })

        tvAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@LoginActivity, WebActivity::class.java)
                // The page shown depends on the mode at tap time and is passed to WebActivity as
                // the "url" extra.
                intent.putExtra("url", if (isLogin) "https://app.cargo-portal.example:8003/html/LoginAgree.html" else "https://app.cargo-portal.example:8003/html/RegisterAgree.html")
                startActivity(intent)
            }
        })
    }

    // Sets App.userId first, then clears the table before inserting, so a successful call leaves
    // just this row.
    private fun saveLoginState(authroize: Authroize) {
        App.userId = authroize.userId

        // keep only the latest authorization in the local database
        App.daoSession.getAuthroizeDao().deleteAll()
        App.daoSession.getAuthroizeDao().insert(authroize)
    }

    // Body for the login request; callers pass clientType explicitly even though it defaults to 1.
    data class LoginRequestBean(
            var phoneNumber: String,
            var verificationCode: String,
            var iMEI: String,
            var clientType: Int = 1,
            var clientEdition: String,
    )

    data class RegisterRequestBean(
            var tel: String,
            var authcode: String,
            var iMEI: String,
            var clientType: Int = 1,
            var clientEdition: String,
    )


    // Reads the agreement checkbox state at tap time.
    private fun isCheckedAgreement(): Boolean {
        return cbProtocol.isChecked
    }

}
