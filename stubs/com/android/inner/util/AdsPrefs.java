// Stand-in for the AdsPrefs switch of an outside ads helper (com.android.inner.util): one instance
// per process holding whether that helper may show ads.
package com.android.inner.util;

public final class AdsPrefs {

    private static final AdsPrefs instance = new AdsPrefs();

    private boolean enabled = true;

    private AdsPrefs() {
    }

    public static AdsPrefs getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
