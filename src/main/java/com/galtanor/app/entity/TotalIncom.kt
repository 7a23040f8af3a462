/*
 * Carries an income summary: a total price, a count and a time span.
 */
package com.galtanor.app.entity

data class TotalIncom(
        var totalPrice: Float,
        var totalNum: Int,
        var fromTime: String,
        var toTime: String,
)
