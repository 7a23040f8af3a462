package com.galtanor.app.entity

/**
 * All defaults are zero or empty. The dates are plain strings and spaceUnit is an unchecked Int,
 * so no format or range is enforced here.
 */
data class ReqNewPub(
    var id: Int = 0, //the id of publish transportation
    var loadAddrArea: String = "", //area code of load address
    var loadAddrAreaPath: String = "", //area full code of load address
    var loadAddress: String = "", //load address
    var unloadAddrArea: String = "", //area code of unload address
    var unloadAddrAreaPath: String = "", //area full code of unload address
    var unloadAddress: String = "", //unload address
    var availableSpace: Float = 0f, //the value of available space
    var spaceUnit: Int = 0, //the unit of available space
    var carId: Int = 0, //the id of car
    var driverId: Int = 0, //the id of driver
    var carNumber: String = "", //the number of car
    var departDate: String = "",
    var arriveDate: String = "",
)
