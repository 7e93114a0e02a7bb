// Stand-in for the consent helper (com.google.ads.consent.ConsentSdk, shrunk member names). The
// builder's a() builds; a(ConsentListener) asks whether the user is in the EEA; a() tells whether
// the consent form is not needed; b() shows the form. There is no consent server here: every
// request is answered later on the main looper with "not in the EEA" (listener c()), so no form
// is needed and personalized ads stay as ConsentSpUtils stores them. A form asked for anyway opens
// and closes without a choice.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentSdk {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConsentListener listener;

    private ConsentSdk() {
    }

    public void a(final ConsentListener listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.c();
            }
        });
    }

    public boolean a() {
        return true;
    }

    public void b() {
        if (listener != null) {
            listener.b();
            listener.b("closed");
        }
    }

    public static class Builder {

        public Builder(Context context, String[] publisherIds, String privacyPolicyUrl) {
        }

        public ConsentSdk a() {
            return new ConsentSdk();
        }
    }

    /**
     * Consent callbacks: a(String reason, String code) error, a() form loaded, b() form opened,
     * b(String choice) form closed, a(String choice) choice made, c() not in the EEA, d() in the
     * EEA.
     */
    public abstract static class ConsentListener {
        public void a(String reason, String code) {
        }

        public void a() {
        }

        public void b() {
        }

        public void b(String choice) {
        }

        public void a(String choice) {
        }

        public void c() {
        }

        public void d() {
        }
    }
}
