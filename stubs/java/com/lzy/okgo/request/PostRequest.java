// Stand-in for OkGo (com.lzy.okgo), which no registry serves: POST whose body is, in order of
// preference, the upJson text (application/json), multipart/form-data when a file param is present
// (reporting uploadProgress), or a url-encoded form of the text params.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(Callback<T> callback) {
        HttpUrl httpUrl = isSpliceUrl ? urlWithParams() : HttpUrl.get(url);
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else if (!fileParams.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : textParams.entrySet()) mb.addFormDataPart(e.getKey(), e.getValue());
            for (Map.Entry<String, File> e : fileParams.entrySet()) {
                File f = e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
                mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mt, f));
            }
            // Only a multipart body is wrapped to report uploadProgress in this stub; OkGo wraps
            // every request body, so its JSON and url-encoded form uploads report progress as
            // well.
            body = new ProgressRequestBody(mb.build(), callback);
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : textParams.entrySet()) fb.add(e.getKey(), e.getValue());
            body = fb.build();
        }
        return new okhttp3.Request.Builder().url(httpUrl).post(body);
    }

    /** Counts the bytes written and posts uploadProgress to the main thread. */
    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;

        ProgressRequestBody(RequestBody delegate, Callback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override public MediaType contentType() { return delegate.contentType(); }

        @Override public long contentLength() throws IOException { return delegate.contentLength(); }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Progress progress = new Progress(contentLength());
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    if (progress.add(byteCount)) post(progress.snapshot());
                }
            });
            delegate.writeTo(counting);
            counting.flush();
            progress.finish();
            post(progress.snapshot());
        }

        private void post(Progress p) {
            OkGo.getInstance().getDelivery().post(() -> callback.uploadProgress(p));
        }
    }
}
