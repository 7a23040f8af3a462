package com.galtanor.app.entity

/*
    编辑个人信息
*/ data class EditAccount(var driverName: String, var driverPhone: String, var seedCode: String)
