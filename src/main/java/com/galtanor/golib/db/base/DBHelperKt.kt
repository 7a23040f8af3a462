/*
 * Holds top-level database constants, which Java sees as static fields of DBHelperKt.
 */
@file:JvmName("DBHelperKt")

package com.galtanor.golib.db.base

const val DB_NAME = "goapp.db"
const val VERSION = 1
const val MIN_VERSION = 1
