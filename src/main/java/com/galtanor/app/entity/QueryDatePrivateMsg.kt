/*
 * Bundles the SEGT_SendTime and SELTT_SendTime strings into one mutable data-class value.
 */
package com.galtanor.app.entity

data class QueryDatePrivateMsg(
        var SEGT_SendTime: String,
        var SELTT_SendTime: String
)
