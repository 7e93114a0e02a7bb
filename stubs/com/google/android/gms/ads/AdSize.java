// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads): a width and height
// in dp, with the two predefined sizes the app names: BANNER (320x50, NativeModel's default) and
// MEDIUM_RECTANGLE (300x250), which the result and charge screens ask for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
