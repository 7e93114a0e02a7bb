// Stand-in for AppsFlyer's AppsFlyerConversionListener (com.appsflyer, not served by Maven Central):
// the install attribution callbacks that the app registers for.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);
}
