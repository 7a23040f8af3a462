// Stand-in for OkGo (com.lzy.okgo), which no registry serves: cache modes the app names.
// Both modes go to the network: the app's response envelope is not Serializable, so OkGo could
// never have stored it and IF_NONE_CACHE_REQUEST always ended in a network request.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    IF_NONE_CACHE_REQUEST
}
