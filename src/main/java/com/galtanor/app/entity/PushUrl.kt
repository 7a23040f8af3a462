package com.galtanor.app.entity

/**
 * 推送URL
 */
data class PushUrl(var url: String)
