// Stand-in for CloudTech's CTAdEventListener (com.cloudtech.ads.callback): the events of one ad slot.
package com.cloudtech.ads.callback;

import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.vo.AdsNativeVO;

public interface CTAdEventListener {
    void onAdviewGotAdSucceed(CTNative ad);

    void onAdviewGotAdFail(CTNative ad);

    void onAdviewIntoLandpage(CTNative ad);

    void onStartLandingPageFail(CTNative ad);

    void onAdviewDismissedLandpage(CTNative ad);

    void onAdviewClicked(CTNative ad);

    void onAdviewClosed(CTNative ad);

    void onAdsVoGotAdSucceed(AdsNativeVO vo);

    void onAdviewDestroyed(CTNative ad);

    void onInterstitialLoadSucceed(CTNative ad);
}
