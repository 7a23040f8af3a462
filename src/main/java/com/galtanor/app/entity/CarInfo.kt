/*
 * Carries one vehicle's record as a mutable value: seven nullable image slots, then identifiers,
 * vehicle and container measurements, driver experience, insurance status and remarks, all of them
 * required at construction.
 */
package com.galtanor.app.entity

import java.io.Serializable

/**
 * Java serialization of this record succeeds only if every non-null ImgFile value is itself
 * serializable; generated equality and hashing compare all constructor fields.
 */
data class CarInfo(
        var img48: ImgFile?,
        var img54: ImgFile?,
        var img56: ImgFile?,
        var img60: ImgFile?,
        var img61: ImgFile?,
        var img78: ImgFile?,
        var img50: ImgFile?,

        var id: Int,
        var vehicleType: String,    //车辆类型
        var containerLength: Float,   //集卡尺寸
        var containerLengthName: String,   //集卡类型
        var carNumber:String,   //车牌号：
        var carAge:Int,     //车龄
        var drivingAge:Int,     //驾龄
        var isTrailer:Boolean,  //牵引车
        var approvedLoadCapacity: Float,
        var compulsoryInsuranceTime: String,
        var isCompulsoryInsurance:Boolean,
        var refitID: Int,
        var driverId: Int,
        var refitText: String,
        var g_VehicleType: String,
        var g_ApprovedLoadCapacity: Float,
        var remarks: String,    //备注
        var refitRemarks: String,
        var isRefit:Boolean     //是否挂修
): Serializable{
}
