package com.galtanor.app.entity

/**
 * 私信记录
 */
data class PrivateMsgItem(var userId: Int, // 用户id
                          var msgId: Int, // 消息记录ID
                          var isRead: Boolean, // 是否已读
                          var title: String, // 标题
                          var content: String, // 消息内容
                          var msgUrl: String, // 消息跳转地址
                          var sendTime: String, // 收信时间
                          var msgType: Int) // 消息类型
