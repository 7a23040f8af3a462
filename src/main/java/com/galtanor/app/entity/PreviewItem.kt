/*
 * Adds nothing to BasePreviewItem: its one constructor passes all five arguments through
 * unchanged.
 */
package com.galtanor.app.entity

/**
 * 带有预览信息的对象
 */
class PreviewItem : BasePreviewItem {
    constructor(title: String, content: String, redirectUrl: String, color: String, isPhoneCall: Boolean) : super(title, content, redirectUrl, color, isPhoneCall)
}
