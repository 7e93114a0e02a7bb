// Stand-in for the Google Mobile Ads SDK's banner AdView (com.google.android.gms.ads); see
// AdViewBase for how a load is answered.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends AdViewBase {

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        load(request);
    }
}
