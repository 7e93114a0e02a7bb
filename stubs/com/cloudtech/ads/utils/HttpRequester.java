// Stand-in for CloudTech's HttpRequester (com.cloudtech.ads.utils): only its result listener.
package com.cloudtech.ads.utils;

public final class HttpRequester {

    private HttpRequester() {
    }

    public interface Listener {
        void onGetDataSucceed(byte[] data);

        void onGetDataFailed(String error);
    }
}
