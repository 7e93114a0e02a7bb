// Stand-in for Appnext's OnAdLoaded callback (com.appnext.core.callbacks): the interstitial loaded.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String bannerId);
}
