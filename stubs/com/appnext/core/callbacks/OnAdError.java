// Stand-in for Appnext's OnAdError callback (com.appnext.core.callbacks): the interstitial failed to load ("No Ads" when there is none).
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
