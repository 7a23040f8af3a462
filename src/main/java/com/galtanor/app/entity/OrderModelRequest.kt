/*
 * Wraps a single order code in a mutable data class.
 */
package com.galtanor.app.entity

data class OrderModelRequest(
    var code: String
)
