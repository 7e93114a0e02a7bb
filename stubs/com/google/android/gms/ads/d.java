// Stand-in for the Google Mobile Ads SDK's AdSize under its shrunk name (com.google.android.gms.ads.d)
// with the two predefined sizes the app names: c, the standard banner (320x50, NativeModel's
// default), and e, the medium rectangle (300x250) that the result and charge screens ask for.
package com.google.android.gms.ads;

public class d extends AdSize {

    public static final d c = new d(320, 50);
    public static final d e = new d(300, 250);

    public d(int width, int height) {
        super(width, height);
    }
}
