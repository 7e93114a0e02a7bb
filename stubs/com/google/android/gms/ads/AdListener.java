// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads). The app's
// listeners override either the plain names or the shrunk ones: a() opened, a(int) failed to load,
// b() loaded, c() closed, d() left the application, e() clicked, f() impression. The stand-in ads
// call the plain names, which hand on to the shrunk ones unless a listener overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
        b();
    }

    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }

    public void onAdOpened() {
        a();
    }

    public void onAdClosed() {
        c();
    }

    public void onAdLeftApplication() {
        d();
    }

    public void onAdClicked() {
        e();
    }

    public void onAdImpression() {
        f();
    }

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
