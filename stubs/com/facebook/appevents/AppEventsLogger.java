// Stand-in for Facebook's AppEventsLogger (com.facebook.appevents, not served by Maven Central):
// only what the app calls. It counts the activities in the foreground; nothing goes to a network.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private static int activeCount;

    public static synchronized void activateApp(Context context) {
        activeCount++;
    }

    public static synchronized void deactivateApp(Context context) {
        activeCount--;
    }
}
