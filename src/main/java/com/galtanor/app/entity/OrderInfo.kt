/*
 * Holds one order's fields as a mutable record; every field is a String, Int or Double, so Java
 * serialization can write the whole object.
 */
package com.galtanor.app.entity

import java.io.Serializable

/**
 * No field has a default or is nullable, so every value must be supplied at construction.
 */
data class OrderInfo(
    var code: String,
    var orderType: Int,
    var driverId: Int,
    var carId: Int,
    var emptyId: Int,
    var carNumber: String,
    var driverName: String,
    var driverPhone: String,
    var remark: String,
    var loadAddress: String,
    var unloadAddress: String,
    var loadAddrArea: String,
    var unloadAddrArea: String,
    var startTimeFormatter: String,
    var endTime: String,
    var goodsName: String,
    var goodsNum: Double,
    var settleMentName: String,
    var containerLengthType: Int,
    var containerLengthTypeName: String,
    var receiveTime: String,
    var billStatus: Int,
    var deliveryStatus: Int,
): Serializable
