// Stand-in for Facebook Audience Network's NativeAd under its shrunk name (com.facebook.ads.j); see
// NativeAd for what it does.
package com.facebook.ads;

import android.content.Context;

public class j extends NativeAd {

    public j(Context context, String placementId) {
        super(context, placementId);
    }
}
