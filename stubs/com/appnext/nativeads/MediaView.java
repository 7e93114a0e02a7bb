// Stand-in for Appnext's MediaView (com.appnext.nativeads): shows the wide image of the native ad it
// is given.
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
