/*
 * Mutable holder for first-step car fields; a new instance starts with zeros, empty strings and
 * isRefit set to true.
 */
package com.galtanor.app.entity

class NewCarStep1 {
    var id = 0
    var refitID = 0
    var carNumber = ""
    var isRefit = true
    var refitText = ""
    var refitRemarks = ""
    var containerLength = 0 // 集装箱尺寸
    var containerLengthName = ""
}
