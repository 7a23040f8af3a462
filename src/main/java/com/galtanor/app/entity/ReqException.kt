package com.galtanor.app.entity

/**
 * Every field has a default, so ReqException() yields zero ids and types and empty strings.
 */
data class ReqException(
    var id: Int = 0, //the identification of exception
    var orderCode: String = "", //the code of order
    var exceptionType: Int = 0,
    var exceptionTitle: String = "",
    var exceptionContent: String = "",
    var fileSrc: String = "",
)
