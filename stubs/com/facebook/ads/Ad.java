// Stand-in for Facebook Audience Network's Ad interface (com.facebook.ads): getPlacementId() is the
// placement id.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
