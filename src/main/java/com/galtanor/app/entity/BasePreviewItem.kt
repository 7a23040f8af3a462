/*
 * Open base class for preview items, holding text, redirect URL, color and a phone-call flag.
 */
package com.galtanor.app.entity

open class BasePreviewItem (
    var title: String,
    var content: String,
    var redirectUrl: String,
    var color: String,
    var isPhoneCall: Boolean
)
