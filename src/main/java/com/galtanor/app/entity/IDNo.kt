/*
 * Wraps a single text field, words.
 */
package com.galtanor.app.entity

/**
 * Not Serializable, unlike the other entities.
 */
data class IDNo(
    var words:String
)
