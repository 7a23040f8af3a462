/*
 * Holds banksID (default 0), banksNum, banksName and old and new image IDs, with the strings empty
 * by default.
 */
package com.galtanor.app.entity

data class EditDriverStep3(var banksID: Int=0, var banksNum: String="", var banksName: String="", var oldImgId: String="", var newImgId: String="")
