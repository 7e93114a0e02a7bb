// Stand-in for the Alta ad SDK's ADError (com.mobi.sdk): error is the reason an ad did not load.
package com.mobi.sdk;

public class ADError {

    public final String error;

    ADError(String error) {
        this.error = error;
    }
}
