/*
 * Generic wrapper holding a numeric code, a message, an optional payload of type T and a page
 * count; totalPage has no default, so every caller must supply it.
 */
package com.galtanor.app.entity

data class JhResponse<T>(

    var code: Int = 0,
    var msg: String = "",
    var data: T? = null,
    var totalPage: Int
)
