// Stand-in for Appnext's OnAdClicked callback (com.appnext.core.callbacks): the interstitial was clicked.
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
