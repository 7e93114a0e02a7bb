// Stand-in for the Google Mobile Ads SDK's banner AdView under its shrunk name
// (com.google.android.gms.ads.e); AdView is the same view under its plain name.
package com.google.android.gms.ads;

import android.content.Context;

public class e extends AdViewBase {

    public e(Context context) {
        super(context);
    }
}
