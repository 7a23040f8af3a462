// Stand-in for Umeng push's notification click handler (com.umeng.umsdk:push), see PushAgent. The
// app overrides both methods; the push host calls one of them when a notification is tapped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    public void openActivity(Context context, UMessage msg) {
    }
}
