/*
 * Pairs an Int btnType with a mutable list of Car entries.
 */
package com.galtanor.app.entity

data class ReceiveCars(
        var btnType: Int,
        var cars: MutableList<Car>
)
