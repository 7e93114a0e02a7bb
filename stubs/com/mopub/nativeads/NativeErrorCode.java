// Stand-in for MoPub's NativeErrorCode (com.mopub.nativeads): why a native ad did not load.
package com.mopub.nativeads;

/**
 * There is only one code here; MoPub has many.
 */
public enum NativeErrorCode {
    EMPTY_AD_UNIT_ID
}
