// Stand-in for the Google Mobile Ads SDK's VideoOptions (com.google.android.gms.ads); the builder's
// a(boolean) sets start-muted and a() builds.
package com.google.android.gms.ads;

public class VideoOptions {

    private final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class Builder {
        private boolean startMuted = true;

        public Builder a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions a() {
            return new VideoOptions(startMuted);
        }
    }
}
