// Stand-in for the Google Mobile Ads SDK's NativeAdOptions under its shrunk name
// (com.google.android.gms.ads.formats.c); its builder a_2 builds with a(). The stand-in ads take
// the default options.
package com.google.android.gms.ads.formats;

public class c {

    private c() {
    }

    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
