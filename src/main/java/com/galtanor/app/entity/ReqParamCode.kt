/*
 * Wraps one required, mutable code string; data-class equality and hashing compare only that
 * value.
 */
package com.galtanor.app.entity

data class ReqParamCode(
    var code: String,
)
