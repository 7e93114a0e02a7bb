// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd under its shrunk name
// (com.google.android.gms.ads.formats.j), with its on-loaded listener a_2 (a(j) hands the ad over).
package com.google.android.gms.ads.formats;

import android.content.Context;

public class j extends UnifiedNativeAd {

    public j(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public interface a_2 {
        void a(j ad);
    }
}
