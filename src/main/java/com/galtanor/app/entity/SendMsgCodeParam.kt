/*
 * Bundles tel, sourceCode and an integer sendType into one mutable parameter value.
 */
package com.galtanor.app.entity

data class SendMsgCodeParam(
    var tel: String,
    var sourceCode:String,
    var sendType:Int
)
