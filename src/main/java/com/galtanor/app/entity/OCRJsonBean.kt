/*
 * Wraps one nullable words_result, which stays null until something assigns it.
 */
package com.galtanor.app.entity

class OCRJsonBean {
    var words_result:WordsResult? = null
}
