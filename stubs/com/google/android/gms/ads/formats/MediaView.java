// Stand-in for the Google Mobile Ads SDK's MediaView (com.google.android.gms.ads.formats): the
// place a unified native ad's main image goes; the stand-in ads have no media, so it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
