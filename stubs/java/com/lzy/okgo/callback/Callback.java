// Stand-in for OkGo (com.lzy.okgo), which no registry serves: request callback. All methods except
// convertResponse are called on the main thread, in the order onStart, (progress), onSuccess|onError, onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> extends Converter<T> {
    /** Called before the HTTP call is built, so headers added here are sent. */
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    /** response.headers() is never null; response.body() is null. */
    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);
}
