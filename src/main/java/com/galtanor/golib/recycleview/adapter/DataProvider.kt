/*
 * getData returns a new empty mutable list for every API value, and the private constructor leaves
 * the companion as the only way in.
 */
package com.galtanor.golib.recycleview.adapter

/**
 * Data Provider
 */
open class DataProvider private constructor() {

    enum class API{
        SAMPLE
    }

    companion object{
        fun<T> getData(api: API): List<T>{
            return mutableListOf()
        }
    }
}
