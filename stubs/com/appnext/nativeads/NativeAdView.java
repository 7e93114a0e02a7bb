// Stand-in for Appnext's NativeAdView (com.appnext.nativeads): the root of a native ad card, which
// the ad registers for clicks.
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
