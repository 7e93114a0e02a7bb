// Stand-in for the Google Mobile Ads SDK's PublisherAdRequest (com.google.android.gms.ads.doubleclick):
// the network extras of one request, as AdRequest.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest extends AdRequest {

    PublisherAdRequest(Bundle networkExtras) {
        super(networkExtras);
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

        public PublisherAdRequest build() {
            return new PublisherAdRequest(extras);
        }
    }
}
