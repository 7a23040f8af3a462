package com.galtanor.app.entity

/**
 * 公共对象
 */
data class PubCommon(var id: Int) // ID
