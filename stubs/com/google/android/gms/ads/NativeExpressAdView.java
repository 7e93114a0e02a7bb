// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView (com.google.android.gms.ads). See
// AdViewBase for how a load is answered. The stand-in ad has no video.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdViewBase {

    private final VideoController videoController = new VideoController();

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /**
     * Options are dropped here; the SDK applies them to the ad's video.
     */
    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void loadAd(AdRequest request) {
        load(request);
    }
}
