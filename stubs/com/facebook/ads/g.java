// Stand-in for Facebook Audience Network's InterstitialAd under its shrunk name (com.facebook.ads.g):
// a(h) sets the listener, b() loads, c() is isAdLoaded, d() shows. A load is answered later on the
// main looper: an empty placement id gets the no-fill error (1001), any other is loaded. Showing a
// loaded ad uses it up; the listener then hears displayed and dismissed. No network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class g implements a_2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private h listener;
    private boolean loaded;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String a() {
        return placementId;
    }

    public void a(h listener) {
        this.listener = listener;
    }

    public void b() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.a(g.this, new c(c.NO_FILL, "No fill"));
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.a(g.this);
                }
            }
        });
    }

    public boolean c() {
        return loaded;
    }

    public boolean d() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.d(g.this);
                    listener.e(g.this);
                }
            }
        });
        return true;
    }
}
