/*
 * Holds driving type, driving age (as a string) and old and new image IDs, all empty by default.
 */
package com.galtanor.app.entity

data class EditDriverStep2(var drivingType: String="", var drivingAge: String="", var oldImgId: String="", var newImgId: String="")
