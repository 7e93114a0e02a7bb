/*
 * Requests a MoPub static native ad for one ad unit and hands it to a single consumer. Each loadAd
 * builds a MoPubNative with a renderer bound to the mopub_native_ad layout and sends one request
 * for the five assets in desiredAssets. A loaded ad goes straight to a callback that getNativeAd
 * registered; otherwise it is stored for the next getNativeAd call, which returns and clears it.
 */
package com.pribeno.utils.ads;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.pribeno.utils.ResourceIds;
import com.pribeno.utils.log.Logger;

import java.util.EnumSet;

public class MoPubNativeAdLoader {

    private Context context;
    private String adUnitId;
    private MoPubNative moPubNative;
    private MoPubNativeAdCallback callback;
    private NativeAd nativeAd;
    private RequestParameters requestParameters;

    /**
     * The assets asked for in each request. The ViewBinder in loadAd maps them, plus the privacy
     * icon, to views in the layout.
     */
    final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.MAIN_IMAGE,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
    );

    public interface MoPubNativeAdCallback {
        void onAdLoaded(NativeAd ad);
        void onAdFailed();
    }

    public MoPubNativeAdLoader(Context context, String pid) {
        this.context = context.getApplicationContext();
        this.adUnitId = pid;
    }

    public boolean isAdLoaded() {
        // Only a stored ad counts, not a request in flight, so two loadAd calls before a result
        // send two requests.
        return (nativeAd != null);
    }

    public void loadAd() {
        if (isAdLoaded()) return;

        if (adUnitId != null) {

            // Built once on the first load and reused by later requests.
            if (requestParameters == null) {
                requestParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords(null)
                        .desiredAssets(desiredAssets)
                        .build();
            }

            final ViewBinder viewBinder = new ViewBinder.Builder(ResourceIds.Layout.mopub_native_ad)
                    .titleId(ResourceIds.Id.native_title)
                    .textId(ResourceIds.Id.native_text)
                    .mainImageId(ResourceIds.Id.native_main_image)
                    .iconImageId(ResourceIds.Id.native_icon_image)
                    .callToActionId(ResourceIds.Id.native_cta)
                    .privacyInformationIconImageId(ResourceIds.Id.native_privacy_information_icon_image)
                    .build();
            final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            moPubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd ad) {
                    Logger.debug("MoPubNativeAdLoader", "loadAd MoPub onNativeLoad nativeAd = "
                            + ad);

                    // A waiting callback takes the ad directly and the ad is never stored, so it
                    // reaches only one consumer.
                    if (callback != null){
                        callback.onAdLoaded(ad);
                        callback = null;
                    } else {
                        nativeAd = ad;
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    Logger.debug("MoPubNativeAdLoader", "loadAd MoPub onNativeFail errorCode = "
                            + errorCode);

                    // A failure clears the waiter, so a later success is stored for getNativeAd
                    // instead. An ad stored by an earlier request stays held.
                    if (callback != null){
                        callback.onAdFailed();
                        callback = null;
                    }
                }
            });
            // The renderer is registered on this MoPubNative before its request is made.
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            moPubNative.makeRequest(requestParameters);

            Logger.debug("MoPubNativeAdLoader", "loadAd MoPub");
        }
    }

    public NativeAd getNativeAd(MoPubNativeAdCallback cb) {

        if (nativeAd != null) {
            NativeAd ad = nativeAd;
            nativeAd = null;
            return ad;
        } else {
            // Replaces any earlier waiter. If a request is in flight, its result goes to this cb;
            // with none in flight, cb waits until loadAd is called.
            callback = cb;
            return null;
        }
    }
}
