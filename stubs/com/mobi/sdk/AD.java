// Stand-in for the Alta ad SDK's AD (com.mobi.sdk): an ad made from the request.
package com.mobi.sdk;

public class AD {

    private final String placementId;

    AD(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "AD{" + placementId + "}";
    }
}
