// Stand-in for Facebook's AppEventsLogger (com.facebook.appevents): only what the app calls. The
// served SDK (facebook-core) reports to Facebook's servers, and its activateApp needs a Facebook
// app id in the manifest, which this app's manifest does not have. This one counts the activities
// in the foreground; nothing goes to a network.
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
