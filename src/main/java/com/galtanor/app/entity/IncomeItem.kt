/*
 * Holds one income record: title, code, trade time as a string and trade fee as a Float.
 */
package com.galtanor.app.entity

data class IncomeItem(
    var title: String,
    var tradeFee: Float,
    var tradeTime: String,
    var code: String
)
