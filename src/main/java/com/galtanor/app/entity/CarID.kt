/*
 * Wraps a lone integer id in a data class, so equal ids compare equal.
 */
package com.galtanor.app.entity

data class CarID(
    var id: Int
)
