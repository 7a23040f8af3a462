package com.galtanor.app.entity

/**
 * 请求参数实体类
 */
data class PayReqParam(var code: String, // 订单号
                       var paytype: Int = 0) // 支付类型
