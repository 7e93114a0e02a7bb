// Stand-in for MoPub's MoPubErrorCode (com.mopub.mobileads): why an interstitial did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only one code here; the SDK's enum has many more.
     */
    MISSING_AD_UNIT_ID
}
