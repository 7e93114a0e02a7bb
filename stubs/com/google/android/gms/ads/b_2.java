// Stand-in for the Google Mobile Ads SDK's AdLoader under its shrunk name
// (com.google.android.gms.ads.b_2), as the publisher (DFP) native loader calls it: a(a.d) loads;
// the builder a_2 has a(formats.j.a_2), a(ads.a_2) (withAdListener), a(formats.c) and a() (build).
// It works as AdLoader does.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.a.d;
import com.google.android.gms.ads.formats.c;

public class b_2 {

    private final AdLoader adLoader;

    b_2(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    public void a(d request) {
        adLoader.loadAd(request);
    }

    public static class a_2 {
        private final AdLoader.Builder builder;

        public a_2(Context context, String adUnitId) {
            builder = new AdLoader.Builder(context, adUnitId);
        }

        public a_2 a(com.google.android.gms.ads.formats.j.a_2 listener) {
            builder.a(listener);
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            builder.withAdListener(listener);
            return this;
        }

        public a_2 a(c options) {
            return this;
        }

        public b_2 a() {
            return new b_2(builder.build());
        }
    }
}
