// Stand-in for the Google Mobile Ads SDK's VideoController (com.google.android.gms.ads): the video
// lifecycle callbacks and whether the ad has video content. The stand-in ads have none.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    /**
     * Never called here; the SDK calls onVideoEnd when an ad's video finishes.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
