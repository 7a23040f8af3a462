/*
 * Pairs a mutable integer id with a name; data-class equality compares both.
 */
package com.galtanor.app.entity

data class PubCommonItem(var id: Int,
                         var name: String)
