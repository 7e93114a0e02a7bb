// Stand-in for Umeng's UMConfigure (com.umeng.commonsdk, not served by Maven Central): only what
// the app calls. It keeps the app key and channel; nothing goes to a network.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    static String appKey;
    static String channel;

    /**
     * The context, deviceType and pushSecret are ignored here, unlike Umeng's init.
     */
    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}
