/*
 * Holds one item's order, driver, car, address, goods and price fields, and implements
 * Serializable so instances can go through Java serialization.
 */
package com.galtanor.app.entity

import java.io.Serializable

data class SrcInfoItem(
    var code: String,
    var orderType: Int,
    var driverId: Int,
    var carId: Int,
    var loadAddrArea: String,
    var unloadAddrArea: String,
    var goodsName: String,
    var goodsNum: Double,
    var settleMentName: String,
    var startTimeFormatter: String,
    var infoPrice: Float,
    var isBtnReceive: Boolean = false,
    var infoPriceIsOnline: Boolean,
    var deliveryStatus: Int,
    var sort: Int,
    var remark: String
) : Serializable
