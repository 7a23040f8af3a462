/*
 * Holds a region entry as three required, mutable strings linked to a parent by parentcode.
 */
package com.galtanor.app.entity

data class RegionSub(
    var code: String,
    var name: String,
    var parentcode: String,
)
