/*
 * Groups a token, its expires value as a Long, and a UserInfo into one result.
 */
package com.galtanor.app.entity

data class ResultRegister(
    var token: String,
    var expires: Long,
    var userInfo: UserInfo,
)
