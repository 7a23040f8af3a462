/*
 * Wraps a single mutable text value; data-class equality and hashing compare only that text.
 */
package com.galtanor.app.entity

data class Birth(
    var words: String
)
