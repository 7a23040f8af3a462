/*
 * Wraps a single words string in a data class, so equality compares that string.
 */
package com.galtanor.app.entity

data class Sex(
    var words: String
)
