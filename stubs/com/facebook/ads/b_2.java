// Stand-in for Facebook Audience Network's AdChoicesView under its shrunk name (com.facebook.ads.b_2).
package com.facebook.ads;

import android.content.Context;

public class b_2 extends AdChoicesView {

    public b_2(Context context, NativeAd nativeAd, boolean expandable) {
        super(context, nativeAd, expandable);
    }
}
