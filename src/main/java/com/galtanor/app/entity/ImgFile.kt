/*
 * Holds an uploaded file's record together with driver, bank and vehicle details as one
 * serializable value object.
 */
package com.galtanor.app.entity

import java.io.Serializable

/**
 * Callers must pass id, oldId, stopFlag, banksID, drivingAge and approvedLoadCapacity, which have
 * no defaults; portTYpe alone is read-only, and every property feeds the generated equals and
 * copy.
 */
data class ImgFile (
    var id: Int,
    var oldId: String,
    var fileName: String = "",
    var fileSrc: String = "",
    var fileExt: String  = "",
    var fileTarget: String = "",
    var fileTargetType: String  = "",
    var remark: String  = "",
    var uploadDate: String  = "",
    var stopFlag: Boolean,
    var driverName: String  = "",
    var driverPhone: String  = "",
    var driverSfz: String  = "",
    var banksID: Int,
    var banksName: String  = "",
    var banksNum: String  = "",
    var drivingType: String  = "",
    var drivingAge: Int,
    var carNumber: String  = "",
    var approvedLoadCapacity: Float,
    var carAge: String  = "",
    var compulsoryInsuranceTime: String  = "",
    var vehicleType: String  = "",
    var g_VehicleType: String  = "",
    var createUser: String  = "",
    val portTYpe: Int = 2,
    ):Serializable
