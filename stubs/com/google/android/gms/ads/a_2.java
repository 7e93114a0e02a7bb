// Stand-in for the Google Mobile Ads SDK's AdListener under its shrunk name
// (com.google.android.gms.ads.a_2), as the publisher (DFP) loaders call it.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
