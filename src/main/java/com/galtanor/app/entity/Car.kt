/*
 * Pairs a numeric car id with its number string; equality compares both fields.
 */
package com.galtanor.app.entity

data class Car(
    var carId: Int,
    var carNumber: String
)
