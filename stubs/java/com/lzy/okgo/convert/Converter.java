// Stand-in for OkGo (com.lzy.okgo), which no registry serves: turns a raw okhttp response into T.
package com.lzy.okgo.convert;

public interface Converter<T> {
    /** Runs on the background thread; the raw response is closed by the caller afterwards. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
