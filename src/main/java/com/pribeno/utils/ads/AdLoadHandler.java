package com.pribeno.utils.ads;

/**
 * Package-private, so it is visible only inside com.pribeno.utils.ads.
 */
interface AdLoadHandler {
  void setAdCallback(LoadListener loadListener);

  void setShowListener(AdStateListener listener);
}
