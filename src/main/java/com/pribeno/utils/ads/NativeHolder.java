/*
 * Pairs one loaded ad with a network type string and an index, and releases the ad by casting it
 * to the SDK class that the type names.
 */
package com.pribeno.utils.ads;

import com.pribeno.utils.log.Logger;

public class NativeHolder {

	public String type;
	public Object ad;
	public int index;
	
	public NativeHolder(String type,Object ad,int index){
		this.type = type;
		this.ad = ad;
		this.index = index;
	}


	public void destroy() {

		if (type.equals("fb")){

			((com.facebook.ads.NativeAd)ad).unregisterView();
			((com.facebook.ads.NativeAd)ad).destroy();
		}else  if (type.equals("admob")){
			((com.google.android.gms.ads.NativeExpressAdView)ad).destroy();
		} else  if (type.equals("adx")){
			((com.google.android.gms.ads.NativeExpressAdView)ad).destroy();
		} else  if (type.equals("admob_banner") || type.equals("adx_banner")){
			((com.google.android.gms.ads.AdView)ad).destroy();
		}else  if (type.equals("aan") || type.equals("axn")){
			// For aan and axn the ad is destroyed only when it is a UnifiedNativeAd; any other
			// object, like any unknown type, is left alone.
			if (ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd){
				((com.google.android.gms.ads.formats.UnifiedNativeAd)ad).destroy();
			}
		}
		Logger.log("NativeHolder","onDestroy");
	}
}
