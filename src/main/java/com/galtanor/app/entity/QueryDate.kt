/*
 * Holds two mutable strings, FromTime and ToTime, together as one value object.
 */
package com.galtanor.app.entity

data class QueryDate(
        var FromTime: String,
        var ToTime: String
)
