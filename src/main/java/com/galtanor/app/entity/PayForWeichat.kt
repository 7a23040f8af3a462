/*
 * Holds the seven string fields of a payment request, among them the prepay order id, timestamp,
 * nonce string and signature, each mutable.
 */
package com.galtanor.app.entity

data class PayForWeichat(var partnerid: String,
                         var timestamp: String, // 时间戳
                         var appid: String,
                         var prepayid: String, // 预付款订单
                         var packageValue: String,
                         var noncestr: String, // 随机字符串
                         var sign: String) // 签名
