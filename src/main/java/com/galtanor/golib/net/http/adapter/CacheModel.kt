/*
 * Lists the cache modes a request can name to choose its CachePolicy.
 */
package com.galtanor.golib.net.http.adapter

enum class CacheModel {
    DEFAULT,
    NO_CACHE,
    /** 先从网络获取数据，如果请求失败，则加载缓存 */
    REQUEST_FAILED_READ_CACHE,
    IF_NONE_CACHE_REQUEST,
    FIRST_CACHE_THEN_REQUEST
}
