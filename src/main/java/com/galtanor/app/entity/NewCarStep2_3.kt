/*
 * Mutable, Java-serializable holder for driver, bank account and vehicle values; every field
 * starts as an empty string or zero, so unset entries are never null.
 */
package com.galtanor.app.entity

import java.io.Serializable

class NewCarStep2_3:Serializable {

    var driverName: String = ""
    var driverPhone: String = ""
    var driverSfz: String = ""
    var banksID: Int = 0
    var banksName: String = ""
    var banksNum: String = ""
    var drivingType: String = ""
    var drivingAge: Int = 0
    var carId: Int = 0
    var approvedLoadCapacity: Float = 0f
    var carAge: String = ""
    var compulsoryInsuranceTime: String = ""
    var vehicleType: String = ""
    var g_VehicleType: String = ""

    var newImgId: String = ""
    var oldImgId: String = ""
}
