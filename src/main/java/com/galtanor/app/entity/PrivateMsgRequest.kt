package com.galtanor.app.entity

/**
 * 请求参数实体类
 */
data class PrivateMsgRequest(var startDate: String, // 开始时间      必输
                             var endDate: String, // 结束时间      必输
                             var orderBy: String = "") // 排序方式
