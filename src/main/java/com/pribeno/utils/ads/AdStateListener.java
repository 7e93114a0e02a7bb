package com.pribeno.utils.ads;

/**
 * Package-private, so only types in com.pribeno.utils.ads can implement or call it.
 */
interface AdStateListener {
  void onAdReady();

  void onAdClicked();

  void onAdDismissed();
}
