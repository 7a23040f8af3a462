/*
 * Helpers that Java-serialize objects to and from byte arrays, close streams while swallowing
 * errors, and create or recursively delete directories. Serialization failures are printed and
 * logged rather than thrown, and they show up as a null return.
 */
package com.galtanor.golib.utils

import android.text.TextUtils

import com.orhanobut.logger.Logger

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object IOUtils {

    /**
     * A null closeable does nothing, and an exception from close is printed and logged, never
     * rethrown.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(Unit)
        }

    }

    fun toByteArray(input: Any): ByteArray? {
        var dataBytes: ByteArray? = null
        val baos = ByteArrayOutputStream()
        var oos: ObjectOutputStream? = null
        try {
            oos = ObjectOutputStream(baos)
            oos.writeObject(input)
            oos.flush()
            // The bytes are read after flush so that buffered object data is included. An
            // IOException, such as NotSerializableException for a non-serializable input, leaves
            // the result null.
            dataBytes = baos.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.d(Unit)
        } finally {
            closeQuietly(oos)
            closeQuietly(baos)
        }
        return dataBytes
    }

    fun toObject(input: ByteArray?): Any? {
        var data: Any? = null
        // Null input returns null at once. A corrupt payload or an unknown class also ends in null
        // through the catch below.
        if (input == null)
            return null
        val bais = ByteArrayInputStream(input)
        var ois: ObjectInputStream? = null
        try {
            ois = ObjectInputStream(bais)
            data = ois.readObject()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(Unit)
        } finally {
            closeQuietly(ois)
            closeQuietly(bais)
        }
        return data
    }

    /**
     * 创建文件夹，已存在同名文件时先删除该文件
     */
    fun createFolder(targetFolder: File): Boolean {
        if (targetFolder.exists()) {
            if (targetFolder.isDirectory) {//目录文件，已经创建过
                return true
            } else {//同名文件，删除
                // A regular file with the folder's name is removed so that mkdirs can create the
                // directory, along with any missing parents.
                targetFolder.delete()
            }
        }
        return targetFolder.mkdirs()
    }

    /**
     * 创建文件夹
     */
    fun createFolder(folderPath: String): Boolean {
        // An empty path returns false without touching the file system.
        return if (!TextUtils.isEmpty(folderPath)) createFolder(File(folderPath)) else false
    }

    fun delFileOrFolder(path: String): Boolean {
        return if (TextUtils.isEmpty(path)) false else delFileOrFolder(File(path))
    }

    /**
     * 删除文件目录或文件
     */
    fun delFileOrFolder(file: File?): Boolean {
        if (file != null && file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                // Children are deleted depth-first before the directory itself, since delete fails
                // on a non-empty directory. When listFiles returns null, the directory delete is
                // still tried.
                val files = file.listFiles()
                if (files != null) {
                    for (f in files) {
                        delFileOrFolder(f)
                    }
                }
                file.delete()
            }
            // Success is judged by whether the path still exists, not by what delete returned. A
            // null or missing file returns false.
            return !file.exists()
        }
        return false
    }
}
