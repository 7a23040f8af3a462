/*
 * Holds one update's versions, download URL, release notes and force flag.
 */
package com.galtanor.golib.widget.popup.dialog

data class Apk(
    var minVersion: Int,
    var versionCode: String,
    var url: String,
    var versionContent: String,
    var isForceUpdate: Boolean
)
