// Stand-in for OkGo (com.lzy.okgo), which no registry serves: a chainable request over OkHttp 3.
// execute() calls onStart synchronously (so headers added there are sent), then builds the call and
// enqueues it; conversion runs on OkHttp's thread, every other callback on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.HttpUrl;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected int retryCount = OkGo.getInstance().getRetryCount();
    protected boolean isSpliceUrl;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> textParams = new LinkedHashMap<>();
    protected final Map<String, File> fileParams = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) { this.tag = tag; return (R) this; }

    /** Both modes request the network (see CacheMode). */
    public R cacheMode(CacheMode cacheMode) { this.cacheMode = cacheMode; return (R) this; }

    /** Retries on IOException; defaults to OkGo.getInstance().getRetryCount(). */
    public R retryCount(int retryCount) { this.retryCount = retryCount; return (R) this; }

    public R headers(String key, String value) { headers.put(key, value); return (R) this; }

    public R params(String key, String value) { textParams.put(key, value); return (R) this; }

    public R params(String key, int value) { return params(key, String.valueOf(value)); }

    public R params(String key, File file) { fileParams.put(key, file); return (R) this; }

    /** For a POST: also append the text params to the query string. */
    public R isSpliceUrl(boolean isSpliceUrl) { this.isSpliceUrl = isSpliceUrl; return (R) this; }

    public String getUrl() { return url; }
    public Object getTag() { return tag; }
    public CacheMode getCacheMode() { return cacheMode; }
    public int getRetryCount() { return retryCount; }
    public Map<String, String> getHeaders() { return Collections.unmodifiableMap(headers); }
    public Map<String, String> getParams() { return Collections.unmodifiableMap(textParams); }

    /** Builds method, URL and body; headers and tag are added by execute(). */
    protected abstract okhttp3.Request.Builder generateRequest(Callback<T> callback);

    /** The URL with the text params added to its query string. */
    protected HttpUrl urlWithParams() {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : textParams.entrySet()) b.addQueryParameter(e.getKey(), e.getValue());
        return b.build();
    }

    public void execute(Callback<T> callback) {
        callback.onStart(this);
        Call call;
        try {
            okhttp3.Request.Builder builder = generateRequest(callback);
            for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
            if (tag != null) builder.tag(tag);
            call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        } catch (RuntimeException e) { // e.g. a malformed URL
            deliver(callback, Response.error(e, null));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            private int retried;

            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled() && retried < retryCount) {
                    retried++;
                    c.clone().enqueue(this);
                } else {
                    deliver(callback, Response.error(e, null));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        deliver(callback, Response.error(new IOException("HTTP " + raw.code() + " " + raw.message()), raw));
                    } else {
                        deliver(callback, Response.success(callback.convertResponse(raw), raw));
                    }
                } catch (Throwable t) {
                    deliver(callback, Response.error(t, raw));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(Callback<T> callback, Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.isSuccessful()) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
