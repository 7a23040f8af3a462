/*
 * Upload callback that is also its own converter. convertResponse parses the body with Gson into
 * the type the subclass gave as T, and keeps the result so getRealObject can return it after
 * conversion.
 */
package com.galtanor.golib.net.http.callback

import com.galtanor.golib.net.http.convert.Converter
import com.google.gson.Gson

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 上传回调：响应体按JSON解析为T。
 * T is read from the subclass's type argument, so use it as `object : UploadJsonCallback<Foo>() {...}`.
 */
abstract class UploadJsonCallback<T> : Callback<T>, Converter<T> {

    /**
     * Resolved from the runtime class while the object is built, so a subclass without a type
     * argument fails at creation.
     */
    private val type: Type = findType()
    private var realObject: T? = null

    /**
     * 解析后的对象；在onSuccess中读取
     */
    fun getRealObject(): T {
        return realObject ?: throw IllegalStateException("no object parsed yet")
    }

    @Throws(Throwable::class)
    override fun convertResponse(response: okhttp3.Response): T? {
        val body = response.body() ?: throw IllegalStateException("response body is null")
        val obj = Gson().fromJson<T>(body.charStream(), type)
        realObject = obj
        return obj
    }

    private fun findType(): Type {
        var clazz: Class<*> = javaClass
        while (clazz != UploadJsonCallback::class.java) {
            val superType = clazz.genericSuperclass
            // An anonymous UploadJsonCallback<Foo> matches on the first step; for class B : A()
            // with A : UploadJsonCallback<Foo>, B is passed over and Foo is found on A.
            if (superType is ParameterizedType && superType.rawType == UploadJsonCallback::class.java) {
                return superType.actualTypeArguments[0]
            }
            clazz = clazz.superclass
        }
        throw IllegalStateException("UploadJsonCallback needs a type argument")
    }
}
