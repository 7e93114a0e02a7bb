// Stand-in for Appnext's OnAdClosed callback (com.appnext.core.callbacks): the interstitial was closed.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
