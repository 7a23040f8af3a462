/*
 * Singleton object offering a clear operation whose body does no work.
 */
package com.galtanor.golib.cache

object CacheHandler {

    public fun clear() {
    }
}
