// Stand-in for CloudTech's AdsNativeVO (com.cloudtech.ads.vo): the data of a plain native ad; the
// interstitial stand-in never hands one out.
package com.cloudtech.ads.vo;

public class AdsNativeVO {
}
