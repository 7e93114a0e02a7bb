package com.pribeno.utils.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.pribeno.utils.analytics.AdEventTracker;

/**
 * Loads one native express ad view and hands it out once it has loaded. A listener registered
 * through takeAdView gets at most one result and is then cleared.
 */
public class NativeExpressAdLoader {

	private Context context;
    private String adUnitId;
    private NativeExpressAdView adView;
    private AdLoadListener listener;
    private VideoController videoController;

    private boolean loaded = false;


    public interface AdLoadListener{
    	void onAdLoaded(NativeExpressAdView ad);
    	void onAdFailed();
    }

    public NativeExpressAdLoader(Context context, String adUnitId){
        // The application context is kept so the loader does not hold on to an Activity.
        this.context = context.getApplicationContext();
    	this.adUnitId = adUnitId;

    }

    /**
     * Each call drops the previous view, destroying it while it has not loaded (so it was never
     * handed out), and resets loaded. With a null adUnitId nothing is requested and no listener is
     * ever called.
     */
    public void loadAd(int width,int height){
        if (adView != null && !loaded) {
            adView.destroy();
        }
        loaded = false;

        Log.d("NativeExpressAdLoader","loadAd");

    	if (adUnitId!=null){
    		final NativeExpressAdView view = adView = new NativeExpressAdView(context);
            adView.setAdSize(new AdSize(width, height));
    		adView.setAdUnitId(adUnitId);


    		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            adView.setVideoOptions(videoOptions);

			videoController = adView.getVideoController();
			videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
				@Override
				public void onVideoEnd() {
					super.onVideoEnd();

				}
			});

    		adView.setAdListener(new AdListener() {
    			@Override
    			public void onAdLoaded() {
                    // A view replaced by a later loadAd no longer speaks for this loader.
                    if (view != adView) return;

                    if (videoController.hasVideoContent()){
                        Log.d("NativeExpressAdLoader","hasVideoContent true");
                    }else {
                        Log.d("NativeExpressAdLoader","hasVideoContent false");
                    }

                    // loaded is set before notifying, so a takeAdView call made inside onAdLoaded
                    // already returns the view. The listener is cleared before it is called, so
                    // one that it registers there stays.
                    loaded = true;
                    if (listener!=null){
                        AdLoadListener l = listener;
                        listener = null;
    					l.onAdLoaded(adView);
    				}

    			}
    			@Override
    			public void onAdFailedToLoad(int errorCode) {
                    if (view != adView) return;
                    // loaded stays false on failure, so takeAdView keeps returning null until a
                    // later loadAd succeeds.
                    if (listener!=null){
                        AdLoadListener l = listener;
                        listener = null;
    					l.onAdFailed();
    				}
    			}

                @Override
                public void onAdOpened() {
                    // Exceptions from click reporting are swallowed so they never propagate out of
                    // the SDK callback.
                    try {
                        AdEventTracker.reportAdmobAdClick(adView.getAdUnitId());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
    		});

    		adView.loadAd(new AdRequest.Builder().build());
    	}
        
    }

    /**
     * The listener is stored even when a view is returned right away; it then fires only on the
     * result of a later loadAd. Returns null while nothing is loaded.
     */
    public  NativeExpressAdView takeAdView(AdLoadListener adLoadListener){
    	listener = adLoadListener;
        if (adView!=null && loaded){
        	// detach from any previous container before handing the view out again
        	if (adView != null && adView.getParent() != null) {
    			ViewGroup parent = (ViewGroup) adView.getParent();
    			if (parent != null) {
    				parent.removeView(adView);
    			}
    		}
    		return adView;
        }
        
        return null;
    }
}
