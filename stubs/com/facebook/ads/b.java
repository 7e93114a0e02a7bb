// Stand-in for Facebook Audience Network's AdChoicesView under its other shrunk name
// (com.facebook.ads.b).
package com.facebook.ads;

import android.content.Context;

public class b extends AdChoicesView {

    public b(Context context, NativeAd nativeAd, boolean expandable) {
        super(context, nativeAd, expandable);
    }
}
