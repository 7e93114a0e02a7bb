// Stand-in for LitePal's LitePalApplication (org.litepal, not served by Maven Central):
// only what the app calls, the application context made reachable from anywhere.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * This returns null before onCreate, where LitePal's throws a GlobalException.
     */
    public static Context getContext() {
        return sContext;
    }
}
