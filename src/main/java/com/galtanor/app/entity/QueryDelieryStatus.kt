/*
 * Wraps a single mutable Int, DeliveryStatus, in a data class.
 */
package com.galtanor.app.entity

data class QueryDelieryStatus(
        var DeliveryStatus: Int
)
