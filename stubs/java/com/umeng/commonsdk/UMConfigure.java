// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common). The served SDK can't run on a JVM: its
// classes are Java 7 class files without stack map frames, so loading them fails verification
// ("Expecting a stackmap frame at branch target 18" in UMConfigure.checkShareSdk). This keeps the
// settings given to init and nothing more.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    static String appKey;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
    }
}
