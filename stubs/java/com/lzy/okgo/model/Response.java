// Stand-in for OkGo (com.lzy.okgo), which no registry serves: result handed to onSuccess/onError.
package com.lzy.okgo.model;

import okhttp3.Headers;

public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, null, rawResponse);
    }

    /** rawResponse may be null (transport failure). */
    public static <T> Response<T> error(Throwable exception, okhttp3.Response rawResponse) {
        return new Response<>(null, exception, rawResponse);
    }

    public T body() { return body; }

    /** Never null: the raw response's headers, or empty headers when there was no response. */
    public Headers headers() {
        return rawResponse != null ? rawResponse.headers() : Headers.of();
    }

    /** HTTP status, or -1 when no response arrived. */
    public int code() { return rawResponse != null ? rawResponse.code() : -1; }

    public String message() { return rawResponse != null ? rawResponse.message() : null; }

    public boolean isSuccessful() { return exception == null; }

    public Throwable getException() { return exception; }

    public okhttp3.Response getRawResponse() { return rawResponse; }

    @Override
    public String toString() {
        return "Response{code=" + code() + ", body=" + body + ", exception=" + exception + "}";
    }
}
