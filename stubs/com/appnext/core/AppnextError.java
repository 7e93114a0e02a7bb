// Stand-in for Appnext's AppnextError (com.appnext.core): why a native ad did not load.
package com.appnext.core;

public class AppnextError {

    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
