/*
 * Combines a carId number and a code string into one data object.
 */
package com.galtanor.app.entity

data class ReceiveRequest(
        var carId: Int,
        var code: String
)
