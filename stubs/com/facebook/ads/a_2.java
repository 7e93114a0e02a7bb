// Stand-in for Facebook Audience Network's Ad interface under its shrunk name (com.facebook.ads.a_2):
// a() is the placement id.
package com.facebook.ads;

public interface a_2 {
    String a();
}
