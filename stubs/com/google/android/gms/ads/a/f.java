// Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd under its shrunk name
// (com.google.android.gms.ads.a.f): a(String) sets the ad unit id, a(a_2) the listener, a(d) loads,
// a() is isLoaded and b() is show, as on InterstitialAd.
package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.a_2;

public class f extends InterstitialAd {

    public f(Context context) {
        super(context);
    }

    public void a(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    public void a(a_2 adListener) {
        setAdListener(adListener);
    }

    public void a(d request) {
        loadAd(request);
    }
}
