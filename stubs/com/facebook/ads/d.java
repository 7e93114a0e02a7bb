// Stand-in for Facebook Audience Network's AdListener under its shrunk name (com.facebook.ads.d):
// a(ad, error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression logged.
package com.facebook.ads;

public interface d {
    void a(a_2 ad, c error);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
