// Stand-in for Facebook Audience Network's InterstitialAdListener under its shrunk name
// (com.facebook.ads.h): the AdListener callbacks plus d(ad) displayed and e(ad) dismissed.
package com.facebook.ads;

public interface h extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
