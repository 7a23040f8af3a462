/*
 * Generic base for data access objects that keeps an SQLiteOpenHelper, a lock and a database.
 * Subclasses must assign the lock and the database before reading them, since reading a lateinit
 * property first throws.
 */
package com.galtanor.golib.db.base

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.concurrent.locks.Lock

open class BaseDao<T>(protected var helper: SQLiteOpenHelper) {

    protected lateinit var lock: Lock
    protected lateinit var database: SQLiteDatabase
}
