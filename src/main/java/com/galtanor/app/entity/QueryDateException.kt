/*
 * Carries the SEGT_CreateDate and SELTT_CreateDate strings together as one mutable data holder.
 */
package com.galtanor.app.entity

data class QueryDateException(
        var SEGT_CreateDate: String,
        var SELTT_CreateDate: String
)
