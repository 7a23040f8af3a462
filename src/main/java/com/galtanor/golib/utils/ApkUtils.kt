/*
 * Small helpers over Android APIs. They read this app's version code and name from PackageManager,
 * return a random id that stays the same for the process, and open the dialer. They also look up
 * image resources by name and copy text to the clipboard.
 */
package com.galtanor.golib.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat

import java.util.UUID

/**
 * 应用信息与常用系统操作
 */
object ApkUtils {

    /**
     * One random id per process, so every call within a run sends the same value.
     */
    private val uuid: String by lazy { UUID.randomUUID().toString() }

    /**
     * 获取版本号，取不到时返回0
     */
    fun getAppVersionCode(context: Context): Int {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // PackageInfoCompat gives the long version code on every API level; toInt keeps its
            // low 32 bits.
            PackageInfoCompat.getLongVersionCode(info).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * 获取版本名，取不到时返回空字符串
     */
    fun getAppVersionName(context: Context): String {
        return try {
            // versionName can be null in PackageInfo, which also yields the empty string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 设备标识（随机UUID）
     */
    fun getUUID(): String {
        return uuid
    }

    /**
     * 打开拨号界面，不直接拨出
     * @param phone 电话号码
     */
    fun dial(context: Context, phone: String) {
        // ACTION_DIAL only fills in the number, so no call permission is needed; the "tel:" scheme
        // routes it to a dialer.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // Started from a non-Activity context the dialer needs a task of its own.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Throws ActivityNotFoundException when no app handles ACTION_DIAL.
        context.startActivity(intent)
    }

    /**
     * 按名称查找本应用的图片资源，先drawable后mipmap，找不到返回0
     */
    fun getResIdentifier(context: Context, name: String): Int {
        if (TextUtils.isEmpty(name)) {
            return 0
        }
        val res = context.resources
        val id = res.getIdentifier(name, "drawable", context.packageName)
        // For example, a name present only as a mipmap gets 0 from the drawable lookup and the
        // mipmap id from the second lookup; a drawable of the same name wins.
        return if (id != 0) id else res.getIdentifier(name, "mipmap", context.packageName)
    }

    /**
     * 复制到剪切板
     */
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the clip's label; the copied content is text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
