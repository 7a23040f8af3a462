/*
 * Gives a picker its name, empty by default, as row text; the city list stays null until something
 * assigns it.
 */
package com.galtanor.app.entity

import com.contrarywind.interfaces.IPickerViewData

class RegionAreaBean : IPickerViewData {
    var name: String = ""
    var city: ArrayList<CityBean>? = null
    override fun getPickerViewText(): String {
        return name
    }
}
