// Stand-in for the Google Mobile Ads SDK's AdLoader (com.google.android.gms.ads) for unified native
// ads; the builder's a(j.a_2) sets the ad listener, a(c) the options. A load is answered later on
// the main looper: without an ad unit id the ad listener hears onAdFailedToLoad, otherwise a
// native ad made from the request goes to the j.a_2 listener. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.c;

public class AdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adUnitId;
    private final com.google.android.gms.ads.formats.j.a_2 adLoadedListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                if (adLoadedListener != null) {
                    adLoadedListener.a(new com.google.android.gms.ads.formats.j(context, adUnitId));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private com.google.android.gms.ads.formats.j.a_2 adLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder a(com.google.android.gms.ads.formats.j.a_2 listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder a(c options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
