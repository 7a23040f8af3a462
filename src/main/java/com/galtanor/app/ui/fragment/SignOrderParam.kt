/*
 * Holds the JSON body that optOrderByCode sends to sign an order.
 */
package com.galtanor.app.ui.fragment

data class SignOrderParam(
    var code: String, //订单号
    var verificationCode: String //签收码
)
