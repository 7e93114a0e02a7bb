// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads): the network
// extras of one request (e.g. "npa" for non-personalized ads).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    /** Error code the stand-in ads report for a request without an ad unit id. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Bundle networkExtras;

    protected AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        /**
         * Extras merge into one bundle; the SDK keeps one per adapter class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.putAll(networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
