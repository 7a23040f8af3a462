/*
 * Wraps a single mutable words string; being a data class gives value-based equality and copy.
 */
package com.galtanor.app.entity

data class Nation(var words: String)
