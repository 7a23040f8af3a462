/*
 * Holds one mutable parentCode value, with data-class equals, hashCode and copy.
 */
package com.galtanor.app.ui.fragment

data class RegionRequestBean(
    var parentCode:String
)
