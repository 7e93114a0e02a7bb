// Stand-in for Appnext's OnAdOpened callback (com.appnext.core.callbacks): the interstitial is on screen.
package com.appnext.core.callbacks;

public interface OnAdOpened {
    void adOpened();
}
