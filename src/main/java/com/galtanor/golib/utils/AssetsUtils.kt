/*
 * Reads a text file from the app's assets, and can parse it with Gson into a given class.
 */
package com.galtanor.golib.utils

import android.content.Context

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Assets文件夹工具
 */
object AssetsUtils {

    /**
     * 将asset文件系统下的json数据转换为指定的实体对象
     *
     * @param context Context
     * @param fileName String
     * @param clazz Class<T>
     * @return T
     */
    fun <T> fromJson(context: Context, fileName: String, clazz: Class<T>): T {
        return Gson().fromJson<T>(getJson(context, fileName), clazz)
    }

    fun getJson(context: Context, fileName: String): String {
        // readLine drops line endings, so a file with lines {"a": and 1} becomes {"a":1}. A
        // missing asset makes assets.open throw an IOException.
        val reader = InputStreamReader(context.assets.open(fileName))
        val bufferedReader = BufferedReader(reader)
        var line: String? = bufferedReader.readLine()
        val builder = StringBuilder()
        while (line != null) {
            builder.append(line)
            line = bufferedReader.readLine()
        }
        bufferedReader.close()
        return builder.toString()
    }
}
