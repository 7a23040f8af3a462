/*
 * Groups three RegionSub values under province, city and county in one object.
 */
package com.galtanor.app.entity

data class RegionPub(
        var province: RegionSub,
        var city: RegionSub,
        var county: RegionSub
)
