// Stand-in for the Google Mobile Ads SDK's VideoController (com.google.android.gms.ads): a(...) sets
// the lifecycle callbacks, b() tells whether the ad has video content. The stand-in ads have none.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public void a(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean b() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void d() {
        }
    }
}
