/*
 * Records a car's available space between load and unload regions, with driver, dates and status.
 */
package com.galtanor.app.entity

import java.io.Serializable

/**
 * Only id defaults to 0; Java serialization also needs RegionPub to be Serializable.
 */
data class HistoryPubItem(
    var id: Int = 0,
    var carNumber: String,
    var createDate: String,
    var status: Int,
    var loadAddress: String,
    var unloadAddress: String,
    var spaceUnit: Int,
    var spaceUnitName: String,
    var carId: Int,
    var driverId: Int,
    var availableSpace: Float,
    var departDate: String,
    var arriveDate: String,
    var statuesName: String,
    var loadRegion: RegionPub,
    var unLoadRegion: RegionPub) : Serializable
