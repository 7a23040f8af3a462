/*
 * Pairs a bank name with a numeric id; picker views display only the name.
 */
package com.galtanor.app.entity

import com.contrarywind.interfaces.IPickerViewData

data class BankBean(
    var name: String,
    var id: Int
): IPickerViewData{
    override fun getPickerViewText(): String {
        return name
    }
}
