// Stand-in for CloudTech's CTService (com.cloudtech.ads.core). preloadMRAIDInterstitial is answered
// later on the main looper: an empty slot id gets onAdviewGotAdFail, any other a loaded CTNative
// (onAdviewGotAdSucceed). showInterstitial uses a loaded ad up; the listener then hears
// onInterstitialLoadSucceed (on screen) and onAdviewClosed. uploadConsent keeps the user's answer
// on the device and reports success. No network.
package com.cloudtech.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.utils.HttpRequester;

public final class CTService {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CTService() {
    }

    public static void preloadMRAIDInterstitial(Context context, String slotId, final CTAdEventListener listener) {
        final CTNative ad = new CTNative(slotId, listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ad.slotId)) {
                    ad.errorsMsg = "empty slot id";
                    listener.onAdviewGotAdFail(ad);
                    return;
                }
                ad.loaded = true;
                listener.onAdviewGotAdSucceed(ad);
            }
        });
    }

    public static boolean isInterstitialAvailable(CTNative ad) {
        return ad != null && ad.loaded;
    }

    public static void showInterstitial(final CTNative ad) {
        if (!isInterstitialAvailable(ad)) {
            return;
        }
        ad.loaded = false;
        ad.showing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ad.listener.onInterstitialLoadSucceed(ad);
                if (ad.showing) {
                    ad.showing = false;
                    ad.listener.onAdviewClosed(ad);
                }
            }
        });
    }

    public static void uploadConsent(Context context, boolean consent, String consentType,
                                     final HttpRequester.Listener listener) {
        context.getSharedPreferences("cloudtech_consent", Context.MODE_PRIVATE)
                .edit().putBoolean(consentType, consent).apply();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This always reports success with empty data, and onGetDataFailed is never called
                // here, whereas the real upload can fail.
                listener.onGetDataSucceed(new byte[0]);
            }
        });
    }
}
