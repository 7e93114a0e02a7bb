// Stand-in for Google Tag Manager v4's obfuscated container type (com.google.android.gms.tagmanager):
// b(key) reads a number from the container.
package com.google.android.gms.tagmanager;

public interface a_2 {
    double b(String key);
}
