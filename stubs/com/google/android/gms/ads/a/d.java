// Stand-in for the Google Mobile Ads SDK's PublisherAdRequest under its shrunk name
// (com.google.android.gms.ads.a.d); its builder a_2 has a() for build and a(Class, Bundle) for
// addNetworkExtrasBundle.
package com.google.android.gms.ads.a;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class d extends AdRequest {

    d(Bundle networkExtras) {
        super(networkExtras);
    }

    public static class a_2 {
        private final Bundle extras = new Bundle();

        public a_2 a(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public d a() {
            return new d(extras);
        }
    }
}
