/*
 * Mutable data holder wrapping a single integer id.
 */
package com.galtanor.app.ui.fragment

data class CarId(var id: Int)
