/*
 * Asynchronous call whose execute reports its results through a Callback.
 */
package com.galtanor.golib.net.http.adapter

import com.galtanor.golib.net.http.callback.Callback

interface Call<T> {

    fun execute(callback: Callback<T>)
}
