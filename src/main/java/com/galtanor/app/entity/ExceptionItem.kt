/*
 * Holds one exception record for an order, Java-serializable.
 */
package com.galtanor.app.entity

import java.io.Serializable

/**
 * Only id defaults, to 0; every other field is required.
 */
data class ExceptionItem(
        var id: Int = 0,
    var orderCode: String,
    var exceptionType: Int,
    var exceptionTypeNane: String,
    var imgUrl: String,
    var exceptionTitle: String,
    var exceptionContent: String,
    var exceptionDetailUrl: String,
    var createDate: String) : Serializable
