/*
 * Pairs the SEGT_CreateTime and SELTT_CreateTime strings in one mutable data-class value.
 */
package com.galtanor.app.entity

data class QueryPayDate(
        var SEGT_CreateTime: String,
        var SELTT_CreateTime: String
)
