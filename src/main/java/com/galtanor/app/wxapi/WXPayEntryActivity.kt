/*
 * Receives WeChat payment results. The intent from onCreate or onNewIntent goes to the shared
 * IWXAPI, which calls back onResp. onResp shows a toast chosen by errCode, broadcasts the code
 * under Constant.PAY_RESULT_BROADCAST and closes the activity.
 */
package com.galtanor.app.wxapi

import android.content.Intent
import android.os.Bundle

import com.galtanor.app.App
import com.galtanor.app.R
import com.galtanor.app.config.Constant
import com.galtanor.app.ui.JhBaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : JhBaseActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result)
        // The shared API comes from App.instance and must be non-null, or the !! below throws.
        api = App.instance.getWXApi()
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent before it is handled.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // A null resp gives a null errCode, which falls into the else branch.
        when(resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> toastSuccess("支付成功，正在确认订单!")
            BaseResp.ErrCode.ERR_USER_CANCEL -> toastSuccess("用户取消了支付操作")
            BaseResp.ErrCode.ERR_COMM -> toastError("签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等")
            else -> toastError("未知的支付异常,errCode=${resp?.errCode}")
        }

        // The broadcast goes out for every result code, after the toast, so the paying screen can
        // react.
        val intent = Intent()
        intent.action = Constant.PAY_RESULT_BROADCAST
        intent.putExtra("errCode", resp?.errCode)
        sendBroadcast(intent)
        finish()
    }
}
