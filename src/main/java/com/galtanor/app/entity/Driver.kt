package com.galtanor.app.entity

import java.io.Serializable

/**
 * 驾驶员实体类
 */
data class Driver(
    var id: Int, //ID
    var driverName: String, //驾驶员姓名
    var driverPhone: String, //电话
    var driverID: String, //身份证号码
    var driverSex: String, //性别
    var driverNation: String, //民族
    var driverBirth: String, //出生年月
    var driverAge: Int, //年龄
    var firstTimeLZ: String, //初次领证日期
    var drivingAge: Int, //驾龄
    var drivingType: String, //准驾车型
    var banksID: Int = -1, //银行账号Id
    var banksName: String, //银行卡 姓名
    var banksNum: String, //银行卡 账号
    var franchiseFee: Float, //加盟费
    var bond: Float, //保证金
    var manageExpense: Float, //管理费
    var remarks: String, //备注
    var driverType: Int, //类型
    var toExamine: Int, //审核情况
    var tepyPlatform: Int, //平台
    var carryId: Int, //承运商ID
    var carryName: String, //承运商名称
    var createTime: String, //创建时间
    var createUser: String, //创建人
    var stopFlag: Boolean, //是否停用
    var isGrabSheet: Boolean, //是否抢单
    var isStart: Boolean, //是否开工
    var userCode: String, //用户编号
    var isReceipt: Boolean, //是否签收
    var img47: ImgFile,
    var img53: ImgFile,
    var img44: ImgFile,
    var img45: ImgFile,
    var img55: ImgFile,
    var img80: ImgFile,
    var img91: ImgFile,
    var img49: ImgFile
) : Serializable
