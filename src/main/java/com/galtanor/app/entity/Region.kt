/*
 * Describes one region entry and gives a picker its name as row text; isChecked starts false
 * unless passed in.
 */
package com.galtanor.app.entity

import com.contrarywind.interfaces.IPickerViewData

/**表示省市区
 */
data class Region(
        var id: Int,
        var code: String,
        var name: String,
        var parentcode: String,
        var isChecked: Boolean = false
) : IPickerViewData {
    /**
     * Only name reaches the picker, so id, code and parentcode are ignored here.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
