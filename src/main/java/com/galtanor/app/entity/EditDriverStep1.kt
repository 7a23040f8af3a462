/*
 * Holds driver name, driver ID and old and new image IDs, all empty strings by default.
 */
package com.galtanor.app.entity

data class EditDriverStep1(var driverName: String="", var driverID: String="", var oldImgId: String="", var newImgId: String="")
