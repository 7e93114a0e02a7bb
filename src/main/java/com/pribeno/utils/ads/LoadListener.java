/*
 * Load result callback; InterstitialLoader posts each call to its handler.
 */
package com.pribeno.utils.ads;

interface LoadListener {
    void onLoaded();
    void onFailed(String error);
}
