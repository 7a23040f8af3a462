/*
 * Holds a name with a mutable list of area strings as plain data.
 */
package com.galtanor.app.entity

import java.util.ArrayList

data class CityBean(var name: String, var area: ArrayList<String>)
