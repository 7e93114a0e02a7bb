// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView under its shrunk name
// (com.google.android.gms.ads.j); NativeExpressAdView is the same view under its plain name.
package com.google.android.gms.ads;

import android.content.Context;

public class j extends AdViewBase {

    public j(Context context) {
        super(context);
    }
}
