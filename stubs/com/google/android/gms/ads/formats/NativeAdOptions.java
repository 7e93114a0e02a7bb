// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (com.google.android.gms.ads.formats),
// made by its Builder. The stand-in ads take the default options.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    /**
     * No option setters here, unlike the SDK's Builder.
     */
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
