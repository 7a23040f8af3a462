/*
 * Holds one app-wide string constant naming the payment result broadcast.
 */
package com.galtanor.app.config

object Constant {

    const val PAY_RESULT_BROADCAST: String = "WX_PAY_Result"

}
