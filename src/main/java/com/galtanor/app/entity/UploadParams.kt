package com.galtanor.app.entity

import java.io.Serializable

/**
 * Implements Serializable, so any added field must be serializable too; FileTarget defaults to
 * "0", not null.
 */
data class UploadParams(
        var Url: String="",
        var IsOCR: Int=0,
        var CommonID: Int=0,
        var FileTarget: String="0",
        var title: String="",
        var btnImg: String="",
        var imgHolder: String="",



) :Serializable
/**
 * @params Url: 上传接口地址
 * @params IsOCR: 是否识别图片
 * @params CommonID: 方法入参
 * @params FileTarget: 回执上传null 行驶证：0 驾驶证：1
 */
