// Stand-in for CloudTech's CTNative (com.cloudtech.ads.core): one ad of a slot, made from the
// request. closeAdsInterstitial ends its showing without further callbacks.
package com.cloudtech.ads.core;

import com.cloudtech.ads.callback.CTAdEventListener;

public class CTNative {

    final String slotId;
    final CTAdEventListener listener;
    boolean loaded;
    boolean showing;
    String errorsMsg;

    CTNative(String slotId, CTAdEventListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getErrorsMsg() {
        return errorsMsg;
    }

    public void closeAdsInterstitial() {
        showing = false;
    }
}
