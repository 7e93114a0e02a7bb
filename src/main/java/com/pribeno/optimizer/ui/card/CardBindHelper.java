/*
 * Static binders that fill the home list's card holders and wire their click actions. Feature
 * cards get an icon, background, title, description and action text through setCardContent. On
 * click they either start an activity with an "entry_point" extra, or switch a setting on in
 * AppSettings and then call an optional OnCardClickListener, or open a promoted app. Memory,
 * storage and network cards read live figures once at bind time, so they show values as of the
 * last bind. The ad binders copy an ad's assets into the matching holder's views, register the ad
 * view and return the item view, or return null when the holder type or ad does not fit.
 */
package com.pribeno.optimizer.ui.card;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appnext.nativeads.NativeAd;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pribeno.lock.app.activities.LockDeleteSelfPasswordActivity;
import com.pribeno.lock.app.activities.LockMasterActivity;
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.app.mod.MemoryStats;
import com.pribeno.optimizer.app.mod.ModuleRegistry;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.clean.mod.promo.AppPromotion;
import com.pribeno.optimizer.a.ui.act.CActivity;
import com.pribeno.optimizer.a.ui.act.CJActivity;
import com.pribeno.optimizer.a.ui.act.DBActivity;
import com.pribeno.optimizer.a.ui.act.GSActivity;
import com.pribeno.optimizer.a.ui.act.HMActivity;
import com.pribeno.optimizer.a.ui.act.NCActivity;
import com.pribeno.optimizer.a.ui.act.NCEActivity;
import com.pribeno.optimizer.clean.ui.adp.holder.PromoCardViewHolder;
import com.pribeno.optimizer.clean.ui.adp.holder.WemobCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AdmobSimpleViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AdmobUnifiedViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppLockViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppnextViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.BaseCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.MemoryViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.NetInfoViewHolder;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.util.PackageUtils;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;

public class CardBindHelper {
	
	/**
	 * Log tag used only by the native ad binders' debug output.
	 */
	private static String TAG = "CardHolderBindHelper";

	/**
	 * The click opens CActivity and then finishes the hosting activity, unless that activity is
	 * HMActivity, which stays in the back stack.
	 */
	public static void bindCoolerCard(BaseCardViewHolder holder, final String entryPoint) {
		holder.setCardContent(2131558435, 2131099694,
				2131689601,
				2131689596,
				2131689588
		);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = view.getContext();
				Intent intent = new Intent(view.getContext(), CActivity.class);
				intent.putExtra("entry_point", entryPoint);
				// Single-top reuses a CActivity already at the top of the stack instead of
				// stacking a second copy; the new entry point then arrives through onNewIntent.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);

				// The view's context may not be an Activity, for example a wrapped context, and
				// then nothing is finished.
				if (context instanceof Activity && !(context instanceof HMActivity)) {
					((Activity) context).finish();
				}
			}
		});
	}

	/**
	 * The click only flips settings. Charge lock and charge monitor are each enabled and reported
	 * only when the remote config turns that feature on, so with both off the click just forwards
	 * to the listener, which may be null.
	 */
	public static void bindChargeCard(BaseCardViewHolder holder, final String entryPoint, final OnCardClickListener listener) {
		holder.setCardContent(2131558433, 2131099693,
				2131689600,
				2131689595,
				2131689589
		);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Settings are built from the clicked view's context on each click rather than
				// cached at bind time.
				AppSettings settings = new AppSettings(view.getContext());
				
				if (ConfContainerHolderSingleton.isChargeLockEnabled()) {
					StatisticManager.reportEnableSmartLock(view.getContext(), entryPoint);
					settings.setChargeLockEnabled(true);
				}
				
				if (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable()) {
					StatisticManager.reportEnableChargeMonitor(view.getContext(), entryPoint);
					settings.setChargeMonitorEnabled(true);
				}
				
				if (listener != null) {
					listener.onCardClick(view);
				}
			}
		});
	}

	/**
	 * Unlike the charge card, the floating window setting is enabled and reported on every click
	 * without a remote config check.
	 */
	public static void bindFloatingWindowCard(BaseCardViewHolder holder, final String entryPoint, final OnCardClickListener listener) {
		holder.setCardContent(2131558436, 2131099695,
				2131689826,
				2131689702,
				2131689589
		);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = view.getContext();
				
				StatisticManager.reportEnableFloatingWindow(context, entryPoint);
				new AppSettings(context).setFloatingWindowEnabled(true);
				
				if (listener != null) {
					listener.onCardClick(view);
				}
			}
		});
	}

	/**
	 * The create-password event is reported on every click, before the branch.
	 */
	public static void bindAppLockCard(AppLockViewHolder holder) {
		holder.setCardContent(2131558432, 2131099691,
				2131689598,
				2131689592,
				2131689591
		);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				StatisticManager.reportCreatePassword("click_app_lock");
				
				Context context = view.getContext();
				LockPrefs prefs = LockPrefs.getInstance();
				// "is_lock" defaults to true, so with no stored value the click goes to
				// LockMasterActivity. Only an explicit false opens LockDeleteSelfPasswordActivity.
				boolean isLock = prefs.getBoolean("is_lock", true);
				if (isLock) {
					Intent enterPWIntent = new Intent(context, LockMasterActivity.class);
					context.startActivity(enterPWIntent);
				} else {
					Intent enterPWIntent = new Intent(context, LockDeleteSelfPasswordActivity.class);
					// The two extras name the lock package and mark the request as coming from the
					// lock main screen.
					enterPWIntent.putExtra("lock_package_name", "com.lzx.lock");
					enterPWIntent.putExtra("lock_from", "lock_from_lock_main_activity");
					context.startActivity(enterPWIntent);
				}
			}
		});
	}

	/**
	 * The click enables auto boost unconditionally and then hands off to the listener if one was
	 * given.
	 */
	public static void bindAutoBoostCard(BaseCardViewHolder holder, final OnCardClickListener listener) {
		holder.setCardContent(2131558434, 2131099692,
				2131689599,
				2131689593,
				2131689589
		);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AppSettings(view.getContext()).setAutoBoostEnabled(true);
				
				if (listener != null) {
					listener.onCardClick(view);
				}
			}
		});
	}

	public static void bindNotificationCard(BaseCardViewHolder holder, final String entryPoint) {
		holder.setCardContent(2131558440, 2131099699,
				2131689775,
				2131689772,
				2131689622
		);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Context context = view.getContext();
				// With no context the click does nothing: no report and no launch.
				if (context == null) {
					return;
				}
				
				// Activity.isDestroyed exists only from API 17, so the version test must come
				// first. On older releases a destroyed activity is not detected here and the
				// launch goes ahead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
						&& context instanceof Activity && ((Activity) context).isDestroyed()
						) {
					return;
				}
				
				StatisticManager.reportCardNotificationCleaner(context, entryPoint);
				
				Intent intent = new Intent();
				
				// If the cleaner is already enabled the click opens NCActivity, otherwise
				// NCEActivity; both get the same entry point extra.
				if (new AppSettings(context).isNotificationCleanerEnabled()) {
					intent.setClass(context, NCActivity.class);
					intent.putExtra("entry_point", entryPoint);
					context.startActivity(intent);
				} else {
					intent.setClass(context, NCEActivity.class);
					intent.putExtra("entry_point", entryPoint);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Memory info is read once here, so the bar and text stay as they are until the card is bound
	 * again. The click uses the context captured at bind time, not the clicked view's.
	 */
	public static void bindMemoryCard(final MemoryViewHolder holder, final String entryPoint) {
		
		ActivityManager.MemoryInfo memoryInfo = AppKiller.MemoryInfoProvider.getMemoryInfo();
		final Context context = holder.itemView.getContext();
		
		holder.setCardBackground(2131099700);
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DBActivity.class);
				intent.putExtra("entry_point", entryPoint);
				context.startActivity(intent);

				if(context instanceof Activity && !(context instanceof HMActivity)) {
					((Activity) context).finish();
				}
			}
		});
		
		// The bar percentage and the value text both come from the same memory snapshot, so they
		// always agree with each other.
		holder.progressBar.setProgress(FormatUtils.usagePercent(memoryInfo));
		
		holder.titleView.setText(holder.itemView.getContext().getResources().getString(2131689603));
		holder.valueView.setText(FormatUtils.formatMemoryUsage(context, memoryInfo));
		holder.iconView.setImageResource(2131558438);
		
		holder.descriptionView.setText(2131689585);
		holder.progressBar.setProgressDrawable(context.getResources().getDrawable(2131230939));
	}

	public static void bindStorageCard(final MemoryViewHolder holder, final String entryPoint) {
		
		long usedMemory = MemoryStats.INSTANCE.getUsedMemory();
		long totalMemory = MemoryStats.INSTANCE.getTotalMemory();
		final Context context = holder.itemView.getContext();
		
		holder.setCardBackground(2131099701);
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// This shadows the bind-time context with the clicked view's context, unlike the
				// memory card.
				Context context = view.getContext();
				Intent intent = new Intent(context, CJActivity.class);
				intent.putExtra("entry_point", entryPoint);
				context.startActivity(intent);

				if(context instanceof Activity && !(context instanceof HMActivity)) {
					((Activity) context).finish();
				}
			}
			
		});
		
		// The bar and the value text both receive total minus used together with the total. For
		// example, total 64 GB and used 48 GB passes 16 GB and 64 GB to FormatUtils.
		int usagePercent = FormatUtils.usagePercent(totalMemory - usedMemory, totalMemory);
		holder.progressBar.setProgress(usagePercent);
		
		holder.titleView.setText(holder.itemView.getContext().getResources().getString(2131689605));
		holder.valueView.setText(FormatUtils.formatUsage(context, totalMemory - usedMemory, totalMemory));
		holder.iconView.setImageResource(2131558441);
		
		holder.descriptionView.setText(2131689586);
		holder.progressBar.setProgressDrawable(context.getResources().getDrawable(2131230976));
	}

	public static void bindNetInfoCard(NetInfoViewHolder holder) {
		
		// Network name and detail are read once at bind time and are not refreshed while the card
		// stays on screen.
		String name = ModuleRegistry.getInstance().getNetworkName();
		String detail = ModuleRegistry.getInstance().getNetworkDetail();
		
		holder.iconView.setImageResource(2131558439);
		holder.setCardBackground(2131099698);
		holder.titleView.setText(2131689604);
		
		holder.actionView.setText(2131689591);
		
		holder.nameView.setText(name);
		holder.detailView.setText(detail);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// A new promotion with a fixed source, name and package is built on each
					// click. "netInfoCard" becomes the prefix of the analytics label.
					AppPromotion appPromotion = new AppPromotion();
					appPromotion.setSource("SuperOptimizer");
					appPromotion.setName("WE VPN Master");
					appPromotion.setPackageName("com.vpnproxy.vpn.free");
					
					openOrInstallApp(view, appPromotion, "netInfoCard");
				}
			});
	}

	public static void bindGameCard(PromoCardViewHolder holder, final String entryPoint) {
		
		// The description is a styled string from buildCountText, so the game count is the one at
		// bind time.
		holder.setCardContent(2131558437, 2131099696,
				2131689602,
				buildCountText(holder.itemView.getContext()),
				2131689670);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), GSActivity.class);
				intent.putExtra("entry_point", entryPoint);
				view.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Only the number is styled. The span runs from start to the builder's length right after the
	 * count is appended, for example 0 to 2 for 12 games. The text appended afterwards stays
	 * unstyled because an exclusive-exclusive span does not grow at its end.
	 */
	private static SpannableStringBuilder buildCountText(Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		TextAppearanceSpan span = new TextAppearanceSpan(context, 2131755233);
		
		int start = builder.length();
		builder.append(String.valueOf(GameModuleLoader.getInstance().getGames().size()));
		builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		builder.append(context.getString(2131689597));
		
		return builder;
	}

	// Launches the promoted app if installed, otherwise opens its store page.
	private static void openOrInstallApp(View view, AppPromotion appPromotion, String from) {
		String pkg = appPromotion.getPackageName();
		// The analytics label is from, "_", the promotion name and then a suffix, for example
		// "netInfoCard_" plus the name plus " Installed_open".
		StringBuffer buffer = new StringBuffer(from);
			buffer.append("_");
			buffer.append(appPromotion.getName());
		if (PackageUtils.isPackageInstalled(pkg, view.getContext().getPackageManager())) {
			StatisticManager.reportLocalAdsClick(view.getContext(), buffer.append(" Installed_open").toString(), pkg);
			PackageManager manager = view.getContext().getPackageManager();
			Intent intent = manager.getLaunchIntentForPackage(pkg);
			// getLaunchIntentForPackage returns null when the package has no launcher entry. The
			// click is then reported but nothing opens.
			if (intent != null) {
				view.getContext().startActivity(intent);
			}
		} else {
			StatisticManager.reportLocalAdsClick(view.getContext(), buffer.append(" web_view").toString(), pkg);
			// Opens the store details page for the package, with the promotion source passed as a
			// URL-encoded utm_source referrer.
			String url = "http://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3D" + appPromotion.getSource();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(intent);
		}
	}

	/**
	 * Returns null when the holder is not an AppnextViewHolder. Otherwise it returns the item view
	 * even when there is no usable ad, and in that case it leaves visibility and contents
	 * untouched.
	 */
	public static View bindAppnextNativeCard(NativeHolder nativeHolder, RecyclerView.ViewHolder viewHolder) {
		Logger.d(TAG, "bindAppnextNativeCard()...");
		if (viewHolder instanceof AppnextViewHolder) {
			final AppnextViewHolder holder = (AppnextViewHolder) viewHolder;
			
			NativeAd nativeAd = null;
			
			if (nativeHolder != null) {
				if (nativeHolder.ad instanceof NativeAd) {
					nativeAd = (NativeAd) (nativeHolder.ad);
				}
			}
			
			// An ad without a banner ID is treated as not loaded and is not shown.
			if (nativeAd != null && nativeAd.getBannerID() != null) {
				Logger.d(TAG, "bindAd... show native");
				holder.itemView.setVisibility(View.VISIBLE);
				
				Logger.d(TAG, "bindAd... title:" + nativeAd.getAdTitle());

				nativeAd.downloadAndDisplayImage(holder.iconView, nativeAd.getIconURL());
				holder.titleView.setText(nativeAd.getAdTitle());
				
				// A media view takes priority. The wide cover image is downloaded only when the
				// holder has no media view.
				if (holder.mediaView != null) {
					nativeAd.setMediaView(holder.mediaView);
					holder.mediaView.setEnabled(true);
					holder.mediaView.setVisibility(View.VISIBLE);
					holder.coverView.setVisibility(View.GONE);
				} else {
					if (holder.coverView != null) {
						nativeAd.downloadAndDisplayImage(holder.coverView, nativeAd.getWideImageURL());
						if (holder.mediaView != null) {
							holder.mediaView.setEnabled(false);
							holder.mediaView.setVisibility(View.GONE);
						}
						holder.coverView.setVisibility(View.VISIBLE);
					}
				}

				if (holder.ratingView != null) {
					holder.ratingView.setText(nativeAd.getStoreRating());
				}
				holder.bodyView.setText(nativeAd.getAdDescription());
				// nativeHolder is non-null here because nativeAd came from it. The ad position
				// comes from its list index through AdUtils.
				holder.bindAd(nativeAd, AdUtils.getAdPosition(nativeHolder.index));
				
				// The ad view is registered only after every field has been filled.
				nativeAd.setNativeAdView(holder.adView);
			}
			return holder.itemView;
		}
		return null;
	}
	
	/**
	 * Same shape as the Appnext binder: null for a wrong holder type, and the item view returned
	 * whether or not an ad was bound.
	 */
	public static View bindWemobNativeCard(NativeHolder nativeHolder, RecyclerView.ViewHolder viewHolder) {
		Logger.d(TAG, "bindWemobNativeCard()...");
		if (viewHolder instanceof WemobCardViewHolder) {
			final WemobCardViewHolder holder = (WemobCardViewHolder) viewHolder;
			
			com.wemob.ads.NativeAd nativeAd = null;
			
			if (nativeHolder != null) {
				if (nativeHolder.ad instanceof com.wemob.ads.NativeAd) {
					nativeAd = (com.wemob.ads.NativeAd) (nativeHolder.ad);
				}
			}
			
			if (nativeAd != null) {
				Logger.d(TAG, "bindAd... show native");
				holder.itemView.setVisibility(View.VISIBLE);
				
				holder.titleView.setText(nativeAd.getAdTitle());
				holder.subtitleView.setText(nativeAd.getAdSubtitle());
				holder.bodyView.setText(nativeAd.getAdBody());
				holder.ctaView.setText(2131689584);
				
				holder.coverView.setVisibility(View.VISIBLE);
				
				// Any exception from parsing the image URLs or starting the Glide loads is
				// swallowed. The text, ad binding and impression report still happen.
				try {
					Glide.with(holder.itemView.getContext())
							.load(Uri.parse(nativeAd.getCoverUrl()))
							.into(holder.coverView);
					
					Glide.with(holder.itemView.getContext())
							.load(Uri.parse(nativeAd.getIconUrl()))
							.into(holder.iconView);
				} catch (Exception ignored) {
				
				}
				
				holder.bindAd(nativeAd, AdUtils.getAdPosition(nativeHolder.index));
				// An impression is reported on every successful bind, so rebinding the same ad
				// reports it again.
				StatisticManager.reportWemobNativeImpression(holder.itemView.getContext(), "native1");
			}
			return holder.itemView;
		}
		return null;
	}

	/**
	 * Returns null when the ad or holder is null. Every asset view is registered on the
	 * UnifiedNativeAdView before setNativeAd, which comes last, so the SDK sees the complete view
	 * when the ad is attached.
	 */
	public static View bindAdmobUnifiedCard(UnifiedNativeAd adItem, RecyclerView.ViewHolder viewHolder) {

		if (adItem != null && viewHolder != null) {
			AdmobUnifiedViewHolder adViewHolder = (AdmobUnifiedViewHolder) viewHolder;
			UnifiedNativeAdView adView = (UnifiedNativeAdView) adViewHolder.itemView;

			adView.setHeadlineView(adViewHolder.headlineView);
			adView.setBodyView(adViewHolder.bodyView);
			adView.setCallToActionView(adViewHolder.ctaView);
			adView.setIconView(adViewHolder.iconView);
			adView.setStarRatingView(adViewHolder.ratingView);

			((TextView) adView.getHeadlineView()).setText(adItem.getHeadline());
			((TextView) adView.getBodyView()).setText(adItem.getBody());
			((Button) adView.getCallToActionView()).setText(adItem.getCallToAction());

			if (adItem.getIcon() == null) {
				adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(adItem.getIcon().getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

			adView.setMediaView(adViewHolder.mediaView);

			// A missing rating hides the bar with INVISIBLE, which keeps its space in the layout.
			// A missing icon uses GONE, which removes its space.
			if (adItem.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.INVISIBLE);
			} else {
				((RatingBar) adView.getStarRatingView()).setRating(adItem.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}

            adView.setNativeAd(adItem);
			return adView;
		}

		return null;
	}

	/**
	 * Same as the unified binder but without a star rating view. Only a null ad returns null; the
	 * holder is used as given.
	 */
	public static View bindAdmobSimpleCard(UnifiedNativeAd adItem, AdmobSimpleViewHolder adViewHolder) {

		if (adItem == null) {
			return null;
		}

		UnifiedNativeAdView adView = (UnifiedNativeAdView) adViewHolder.itemView;

		adView.setHeadlineView(adViewHolder.headlineView);
		adView.setBodyView(adViewHolder.bodyView);
		adView.setCallToActionView(adViewHolder.ctaView);
		adView.setIconView(adViewHolder.iconView);

		((TextView) adView.getHeadlineView()).setText(adItem.getHeadline());

		((TextView) adView.getBodyView()).setText(adItem.getBody());

		((Button) adView.getCallToActionView()).setText(adItem.getCallToAction());

		if (adItem.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(
					adItem.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		adView.setMediaView(adViewHolder.mediaView);

		adView.setNativeAd(adItem);

		return adView;
	}

	/**
	 * Called by the charge, floating window and auto boost cards after their own click work, with
	 * the clicked view passed through.
	 */
	public interface OnCardClickListener {
		void onCardClick(View v);
	}
}
