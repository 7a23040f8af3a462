/*
 * Holds one payment record: codes, numeric status with its name, load and unload areas, pay and
 * refund amounts as Float, and a preformatted creation time. It implements Serializable so
 * instances can go through Java serialization.
 */
package com.galtanor.app.entity

import java.io.Serializable

data class MyPayItem(
    var code: String,
    var statusName: String,
    var loadAddrArea: String,
    var unloadAddrArea: String,
    var status: Int,
    var payPrice: Float,
    var refundPrice: Float,
    var orderCode: String,
    var createTimeFormatter: String
) : Serializable
