/*
 * Pairs a menu title with a url string; both stay mutable after construction.
 */
package com.galtanor.app.entity

data class MenuItem(
    var title: String,
    var url: String
)
