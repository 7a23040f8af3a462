// Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push), a sign-in to Umeng's push service
// that can't be had here (the served SDK doesn't even load on a JVM, see UMConfigure). It keeps the
// click handler and answers every registration with failure, on the main thread as the SDK does.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure("-1", "无法连接友盟推送服务"));
    }

    public void onAppStart() {
    }
}
