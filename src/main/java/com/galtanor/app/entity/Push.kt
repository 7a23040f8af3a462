package com.galtanor.app.entity

/**
 * 设备推送码
 */
data class Push(var deviceToken: String)
