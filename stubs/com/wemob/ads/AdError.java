// Stand-in for Wemob's AdError (com.wemob.ads): why an ad did not load.
package com.wemob.ads;

public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{" + message + "}";
    }
}
