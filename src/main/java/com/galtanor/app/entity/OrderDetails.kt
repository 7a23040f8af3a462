/*
 * Bundles a list of detail rows with five isBtn flags, status, IDs, price and phone; as a data
 * class, its generated equals, hashCode and copy cover all eleven properties.
 */
package com.galtanor.app.entity

data class OrderDetails(
        var details: ArrayList<OrderDetailItem>,
        var isBtnPay: Boolean,
        var isBtnLoadGoods: Boolean,
        var isBtnSign: Boolean,
        var isBtnReceiveCancel: Boolean,
        var isBtnUnnormal: Boolean,
        var deliveryStatus: Int,
        var driverId: Int,
        var infoPrice: Float,
        var unloadPrincipalPhone:String,
        var carId: Int
)
