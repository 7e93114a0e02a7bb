// Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd
// (com.google.android.gms.ads.doubleclick); it works as InterstitialAd does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }
}
