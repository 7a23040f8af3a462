package com.galtanor.app.entity

// 用户信息
data class UserInfo(
    var id: Int,
    var userCode: String,
    var userName: String,
    var realName: String,
    var userPwd: String,
    var tel: String,
    var userType:Int  //1 司机  2公司
)
