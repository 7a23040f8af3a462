/*
 * Thin wrappers that spread a permission array into EasyPermissions' vararg calls; SYS_PERMS holds
 * the two storage permissions. checkPermission is true only when every listed permission is held,
 * so one refused permission is enough to call for requestPermission.
 */
package com.galtanor.golib.utils

import android.Manifest
import android.app.Activity

import pub.devrel.easypermissions.EasyPermissions

/**
 * 运行时权限，基于EasyPermissions；结果回到Activity的EasyPermissions.PermissionCallbacks
 */
object PermissionManager {

    /**
     * 读写存储权限
     */
    val SYS_PERMS: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * 是否已获得全部权限
     */
    fun checkPermission(activity: Activity, perms: Array<String>): Boolean {
        return EasyPermissions.hasPermissions(activity, *perms)
    }

    /**
     * 申请权限，需要时先显示rationale
     */
    fun requestPermission(activity: Activity, rationale: String, requestCode: Int, perms: Array<String>) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, *perms)
    }
}
