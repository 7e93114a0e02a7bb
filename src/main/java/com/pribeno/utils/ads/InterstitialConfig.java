/*
 * Parses a JSON string of interstitial settings into an InterstitialConfig that holds a list of
 * sdk/placement pairs. Scalar settings fall back to defaults when their keys are absent. Any
 * problem with the "pids" list makes parse return null instead of a partial config.
 */
package com.pribeno.utils.ads;

import java.util.ArrayList;
import java.util.List;

import com.pribeno.utils.log.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialConfig {

  public List<PlacementId> placementIds = new ArrayList<>();
  public int reqIntervalSec;
  public int returnIfHasSucceed;
  public int timeout;
  public int invalidInterval;

  public boolean preloadAfterInit;
  public boolean preloadWhenEmpty;
  public int preloadCount;
  public long version;

  @Override
  public String toString() {
    // Leaves out the preload fields and version.
    return "AdMInterstitialConfig{" + "reqIntvl='" + reqIntervalSec + '\'' + ", returnIfHasSucceed='"
        + returnIfHasSucceed + '\'' + ", timeout=" + timeout + ", invalidIntvl=" + invalidInterval
        +
        ", pids=" + placementIds + '}';
  }

  /**
   * Returns null for null or empty input, malformed JSON, a missing or empty "pids" array, or an
   * entry without a '|'.
   */
  public static InterstitialConfig parse(final String json) {
    if (json == null || json.equals("")) {
      return null;
    }
    final String TAG = "AdMInterstitialConfig";
    final InterstitialConfig config = new InterstitialConfig();
    try {

      JSONObject configObj = new JSONObject(json);
      // optInt yields 0 when a key is absent or not a number. "pldc" is the exception and defaults
      // to 1, while "ver" defaults to 0 through optLong.
      config.reqIntervalSec = configObj.optInt("reqi");
      Logger.log(TAG, "reqIntvl = " + config.reqIntervalSec);
      config.returnIfHasSucceed = configObj.optInt("rihs");
      Logger.log(TAG, "returnIfHasSucceed = " + config.returnIfHasSucceed);
      config.timeout = configObj.optInt("to");
      Logger.log(TAG, "timeout = " + config.timeout);
      config.invalidInterval = configObj.optInt("invldi");
      Logger.log(TAG, "invalidIntvl = " + config.invalidInterval);
      // Both preload flags default to false when absent.
      config.preloadAfterInit = configObj.optBoolean("pldai", false);
      Logger.log(TAG, "preloadAfterInit = " + config.preloadAfterInit);
      config.preloadWhenEmpty = configObj.optBoolean("pldwe", false);
      Logger.log(TAG, "preloadWhenEmpty = " + config.preloadWhenEmpty);
      config.preloadCount = configObj.optInt("pldc", 1);
      Logger.log(TAG, "preloadCount = " + config.preloadCount);
      config.version = configObj.optLong("ver");
      Logger.log(TAG, "version = " + config.version);

      JSONArray pidArray = configObj.optJSONArray("pids");
      if (pidArray == null || pidArray.length() == 0) {
        return null;
      }

      // each entry is "sdk|pid"
      for (int i = 0; i < pidArray.length(); i++) {
        String item = pidArray.getString(i);
        // The pipe is escaped because split takes a regex. For example, "wemob|123" gives sdk
        // "wemob" and pid "123", and "a|b|c" keeps "a" and "b" and ignores the rest.
        String[] sides = item.split("\\|");
        if (sides.length >= 2) {
          PlacementId placementId = new PlacementId();
          placementId.sdk = sides[0];
          placementId.pid = sides[1];
          // Inserting at index i works because every earlier index was already added; otherwise
          // the method would have returned.
          config.placementIds.add(i, placementId);
        } else {
          // A single malformed entry discards the whole config.
          return null;
        }
      }
    } catch (JSONException e) {
      return null;
    }
    return config;
  }

  /**
   * Plain holder for one parsed "sdk|pid" entry.
   */
  public static class PlacementId {

    public String sdk;
    public String pid;

    @Override
    public String toString() {
      return "PlacementID{" + "sdk='" + sdk + '\'' + ", pid='" + pid + '\'' + '}';
    }
  }
}
