/*
 * Data class pairing an integer id with an isTrailer flag, both mutable after construction.
 */
package com.galtanor.app.entity

data class NewCarStep1Result(var id: Int, var isTrailer: Boolean)
