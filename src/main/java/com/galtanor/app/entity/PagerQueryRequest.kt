/*
 * Pairs paging values (page number, size, order string) with a query whose type T the caller
 * chooses.
 */
package com.galtanor.app.entity

data class PagerQueryRequest<T>(
    var pageNum: Int,
    var pageSize: Int,
    var order: String,
    var query: T
)
