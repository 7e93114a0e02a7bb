// Stand-in for Google Tag Manager v4's obfuscated container-holder type
// (com.google.android.gms.tagmanager): c() is the container it holds.
package com.google.android.gms.tagmanager;

public interface b_2 {
    a_2 c();
}
