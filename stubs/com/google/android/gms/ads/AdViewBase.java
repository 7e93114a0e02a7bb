// Part of the stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): what AdView and
// NativeExpressAdView share. A load is answered later on the main looper: without an ad unit id the
// listener hears onAdFailedToLoad; otherwise the view shows a plain placeholder ad made from the
// request (its ad unit id as text) and the listener hears onAdLoaded. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class AdViewBase extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    AdViewBase(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored, and an empty ad unit id gets onAdFailedToLoad; the SDK's AdView
     * sends the request to its server and throws IllegalStateException from loadAd when size or id
     * is unset.
     */
    void load(AdRequest request) {
        final String unitId = adUnitId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                removeAllViews();
                TextView adText = new TextView(getContext());
                adText.setText("Ad \u00b7 " + unitId);
                adText.setGravity(Gravity.CENTER);
                adText.setTextColor(0xFF212121);
                adText.setBackgroundColor(0xFFE0E0E0);
                if (adSize != null && adSize.height > 0) {
                    adText.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                }
                addView(adText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
