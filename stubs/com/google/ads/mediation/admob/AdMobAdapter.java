// Stand-in for Google's AdMob mediation adapter class (com.google.ads.mediation.admob); the app
// only names it as the key of the network extras ("npa") in ad requests.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
