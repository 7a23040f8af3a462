/*
 * Carries a mutable integer iD and a time string together as one request value.
 */
package com.galtanor.app.entity

data class ReqUpdateInsurance(
    var iD: Int,
    var time: String,
)
