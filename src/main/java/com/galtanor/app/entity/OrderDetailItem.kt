/*
 * Subclass that passes title, content, redirect URL, color and phone-call flag unchanged to
 * BasePreviewItem.
 */
package com.galtanor.app.entity

class OrderDetailItem(title: String, content: String, redirectUrl: String, color: String, isPhoneCall: Boolean) : BasePreviewItem(title, content, redirectUrl, color, isPhoneCall)
