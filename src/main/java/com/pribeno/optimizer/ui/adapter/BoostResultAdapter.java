/*
 * Builds the cards shown after a boost, kept only as a list of integer view types whose order is
 * the on-screen order. The constructor fills that list from settings, remote config, lock state
 * and game state, and inserts native ad entries either at once or when their load callbacks fire.
 * onCreateViewHolder leaves inflation to CardViewHolderFactory, and onBindViewHolder sends each
 * type to a CardBindHelper routine or an ad binder that reads primaryAd or secondaryAd.
 * Construction registers the adapter on the default EventBus and starts ModuleRegistry, and
 * release() undoes both and destroys the ads.
 */
package com.pribeno.optimizer.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.a.ui.act.CActivity;
import com.pribeno.optimizer.event.CpuTemperatureEvent;
import com.pribeno.optimizer.event.NetworkSpeedEvent;
import com.pribeno.optimizer.clean.ui.adp.holder.PromoCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.BaseCardViewHolder;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.ui.card.CardViewHolderFactory;
import com.pribeno.optimizer.clean.ui.v.card.holder.HeaderViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ListCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.MemoryViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ShortcutViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppLockViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.NetInfoViewHolder;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.app.mod.ModuleRegistry;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.lock.data.apps.manager.LockManager;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.pribeno.utils.remoteconf.config.FloatingWindowConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoostResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Each code is used both as a list entry and as the view type handed to CardViewHolderFactory.
   * Some codes appear only as bare literals below (107, 16 to 19, 25, 26).
   */
  private static final int TYPE_APP_LOCK = 102;
  private static final int TYPE_FLOATING_WINDOW_CARD = 104;
  private static final int TYPE_NOTIFICATION_CARD = 105;
  private static final int TYPE_STORAGE_CARD = 12;
  private static final int TYPE_FACEBOOK_NATIVE_AD = 4;
  private static final int TYPE_FACEBOOK_NATIVE_AD_2 = 1004;
  private static final int TYPE_CHARGE_CARD = 101;
  private static final int TYPE_NET_INFO_CARD = 2;
  private static final int TYPE_RESULT_CARD = 9;
  private static final int TYPE_AUTO_BOOST_CARD = 103;
  private static final int TYPE_MEMORY_CARD = 11;
  private static final int TYPE_RESULT_HEADER = -1;
  private static final int TYPE_SHOW_GAME_PROMO = 106;
  private static final int TYPE_COOLER_CARD = 100;
  private static final int TYPE_SHOW_SHORTCUT_AD = 8;
  private static final int TYPE_SHOW_SHORTCUT_AD_2 = 1008;
  private boolean enabled = true;
  /**
   * Preferred index for the first ad. The header sits at 0, so 1 puts the ad straight after it.
   */
  private int adPosition = 1;
  /**
   * Preferred index for the second ad. It is clamped to the list size in the same way as
   * adPosition.
   */
  private int secondAdPosition = 5;
  /**
   * The adapter's only model. The item count, the view types and the binding all read it, and the
   * ad callbacks, card clicks and the game event change it, so each change after attachment is
   * paired with a notify call.
   */
  private List<Integer> itemTypes;
  /**
   * Replaced by the load callback. Its type string picks the view type, and its ad object is what
   * the bind code reads.
   */
  private NativeHolder primaryAd;
  private NativeHolder secondaryAd;
  /**
   * Supplied by the caller and moved into the header holder's container. It is cleared in
   * release().
   */
  private View headerView;

  public BoostResultAdapter(Context context, @NonNull View headerView) {
    this.headerView = headerView;
    itemTypes = new ArrayList<>();
    // The header is always first, which is what gives adPosition 1 the meaning "after the header".
    itemTypes.add(TYPE_RESULT_HEADER);
    AppSettings appSettings = new AppSettings(context);
    // Each feature card is added only while that feature is still off, so the set of cards is
    // fixed when the adapter is built.
    if (!appSettings.isAutoBoostEnabled()) {
      itemTypes.add(TYPE_AUTO_BOOST_CARD);
    }
    if (appSettings.isExtraCardEnabled() && !appSettings.isExtraCardDismissed()) {
      itemTypes.add(107);
    }
    if (appSettings.isNotificationCleanerAvailable() && !appSettings.isNotificationCleanerEnabled()) {
      itemTypes.add(TYPE_NOTIFICATION_CARD);
    }
    if (FloatingWindowConfigure.enableFloatingWindow() && !appSettings.isFloatingWindowEnabled()) {
      itemTypes.add(TYPE_FLOATING_WINDOW_CARD);
    }
    // && binds tighter than ||. The card shows when remote charge lock is on and local charge lock
    // is off, or when remote charge monitor is on and local charge monitor is off.
    if (ConfContainerHolderSingleton.isChargeLockEnabled() && !appSettings.isChargeLockEnabled()
            || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !appSettings.isChargeMonitorEnabled()) {
      itemTypes.add(TYPE_CHARGE_CARD);
    }
    // The returned holder covers an ad that is ready now. The listener covers one that arrives
    // later and inserts it with notifyItemInserted. Both paths map type strings to view types the
    // same way.
    primaryAd = NativeModel.getInstance(context, NativeModel.boostResultNative).getNativeAd(new NativeModel.NativeListener() {
      @Override public void onNativeAdLoaded(NativeHolder nativeHolder) {
        primaryAd = nativeHolder;
        if (primaryAd != null) {
          int position;
          // Clamp to the list end. With [header, auto boost], size 2 > 1, so the ad goes to index
          // 1. With [header] only, size 1 is not > 1, so position is 1 and the ad is appended.
          // Either way it lands after the header.
          if (itemTypes.size() > adPosition) {
            position = adPosition;
          } else {
            position = itemTypes.size();
          }

          // "fb" maps to the Facebook list card and "aan"/"axn" to 25, the unified native card.
          // The admob and adx types and their banner forms share the shortcut container, "appnext"
          // maps to 16 and "wemob" to 18.
          if (primaryAd.type.equals("fb")) {
            itemTypes.add(position, TYPE_FACEBOOK_NATIVE_AD);
          }else if(primaryAd.type.equals("aan") || primaryAd.type.equals("axn")) {
            itemTypes.add(position, 25);
          }else if (primaryAd.type.equals("admob")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
          } else if (primaryAd.type.equals("adx")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
          } else if (primaryAd.type.equals("admob_banner")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
          } else if (primaryAd.type.equals("adx_banner")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
          } else if (primaryAd.type.equals("appnext")) {
            itemTypes.add(position, 16);
          } else if (primaryAd.type.equals("wemob")) {
            itemTypes.add(position, 18);
          } else {
            // An unrecognised type returns before notifyItemInserted, so nothing is inserted and
            // nothing is announced.
            return;
          }
          notifyItemInserted(position);
        }
      }
    });
    // There is no notify on this path because no RecyclerView holds the adapter during
    // construction; the first count already includes the entry. An unrecognised type adds nothing
    // here.
    if (primaryAd != null) {
      int position;
      if (itemTypes.size() > adPosition) {
        position = adPosition;
      } else {
        position = itemTypes.size();
      }

      if (primaryAd.type.equals("fb")) {
        itemTypes.add(position, TYPE_FACEBOOK_NATIVE_AD);
      }else if(primaryAd.type.equals("aan") || primaryAd.type.equals("axn")) {
        itemTypes.add(position, 25);
      }else if (primaryAd.type.equals("admob")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
      } else if (primaryAd.type.equals("adx")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
      } else if (primaryAd.type.equals("admob_banner")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
      } else if (primaryAd.type.equals("adx_banner")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD);
      } else if (primaryAd.type.equals("appnext")) {
        itemTypes.add(position, 16);
      } else if (primaryAd.type.equals("wemob")) {
        itemTypes.add(position, 18);
      }
    }
    // The app lock card needs lock off and at least 4 lockable apps. With fewer, loading of the
    // list starts, but nothing in this class adds the card after that load.
    if (!LockPrefs.getInstance().isLockEnabled()) {
      if (LockManager.getInstance(context).getLockableApps().size()
              >= 4) {
        itemTypes.add(TYPE_APP_LOCK);
      } else {
        LockManager.getInstance(context).loadLockableApps();
      }
    }
    // The cooler, storage and net info cards are always added, in this order.
    itemTypes.add(TYPE_COOLER_CARD);
    itemTypes.add(TYPE_STORAGE_CARD);
    // The registration lasts until release(). The subscriber methods at the end of the class
    // update or notify itemTypes.
    EventBus.getDefault().register(this);
    itemTypes.add(TYPE_NET_INFO_CARD);
    // The second ad has its own placement key and its own view types (1004, 26, 1008, 17, 19).
    // This lets onBindViewHolder bind secondaryAd instead of primaryAd for those entries.
    secondaryAd = NativeModel.getInstance(context, NativeModel.resultNative2).getNativeAd(new NativeModel.NativeListener() {
      @Override public void onNativeAdLoaded(NativeHolder nativeHolder) {
        secondaryAd = nativeHolder;
        if (secondaryAd != null) {
          int position;
          // With [header, auto boost, app lock, cooler, storage, net info], size 6 > 5, so the ad
          // goes to index 5. With [header, cooler, storage, net info], size 4, it is appended at
          // 4.
          if (itemTypes.size() > secondAdPosition) {
            position = secondAdPosition;
          } else {
            position = itemTypes.size();
          }

          if (secondaryAd.type.equals("fb")) {
            itemTypes.add(position, TYPE_FACEBOOK_NATIVE_AD_2);
          }else if(secondaryAd.type.equals("aan") || secondaryAd.type.equals("axn")) {
            itemTypes.add(position, 26);
          }else if (secondaryAd.type.equals("admob")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
          } else if (secondaryAd.type.equals("adx")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
          } else if (secondaryAd.type.equals("admob_banner")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
          } else if (secondaryAd.type.equals("adx_banner")) {
            itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
          } else if (secondaryAd.type.equals("appnext")) {
            itemTypes.add(position, 17);
          } else if (secondaryAd.type.equals("wemob")) {
            itemTypes.add(position, 19);
          } else {
            return;
          }
          notifyItemInserted(position);
        }
      }
    });
    if (secondaryAd != null) {
      int position;
      if (itemTypes.size() > secondAdPosition) {
        position = secondAdPosition;
      } else {
        position = itemTypes.size();
      }

      if (secondaryAd.type.equals("fb")) {
        itemTypes.add(position, TYPE_FACEBOOK_NATIVE_AD_2);
      }else if(secondaryAd.type.equals("aan") || secondaryAd.type.equals("axn")) {
        itemTypes.add(position, 26);
      }else if (secondaryAd.type.equals("admob")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
      } else if (secondaryAd.type.equals("adx")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
      } else if (secondaryAd.type.equals("admob_banner")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
      } else if (secondaryAd.type.equals("adx_banner")) {
        itemTypes.add(position, TYPE_SHOW_SHORTCUT_AD_2);
      } else if (secondaryAd.type.equals("appnext")) {
        itemTypes.add(position, 17);
      } else if (secondaryAd.type.equals("wemob")) {
        itemTypes.add(position, 19);
      }
    }

    // Started here and stopped in release(), so each adapter built needs a matching release().
    ModuleRegistry.getInstance().start();

    // GameLoader
    if (GameModuleLoader.getInstance().getGames().size() > 0) {
      itemTypes.add(TYPE_SHOW_GAME_PROMO);
    } else {
      GameModuleLoader.getInstance().loadGames(context);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                    int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    // Only the header type gets the caller's header view attached. Every other type comes straight
    // from the factory.
    if (viewType == TYPE_RESULT_HEADER) {
      viewHolder = CardViewHolderFactory.createViewHolder(parent, viewType);
      HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
      // A View can have only one parent, and addView throws IllegalStateException otherwise. The
      // header is detached first so it can move into a freshly created header holder.
      if (headerView != null && headerView.getParent() != null) {
        ViewGroup view = (ViewGroup) headerView.getParent();
        if (view != null) {
          view.removeView(headerView);
        }
      }
      headerViewHolder.container.addView(headerView);
    } else {
      viewHolder = CardViewHolderFactory.createViewHolder(parent, viewType);
    }
    return viewHolder;
  }

  @Override
  public int getItemViewType(int position) {
    // The stored code is returned as is, so onCreateViewHolder receives the same value the list
    // holds.
    return this.itemTypes.get(position);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Each branch binds one type and returns. A type with no branch here, such as 107, gets no
    // binding from this method.
    int itemType = this.itemTypes.get(position);
    Context context = holder.itemView.getContext();
    // Bound only when primaryAd exists. Otherwise the card stays as inflated.
    if (itemType == TYPE_FACEBOOK_NATIVE_AD) {
      if(primaryAd != null) {
        bindFacebookAd((ListCardViewHolder) holder, primaryAd);
      }
      return;
    }

    if (itemType == TYPE_FACEBOOK_NATIVE_AD_2) {
      if(secondaryAd != null) {
        bindFacebookAd((ListCardViewHolder) holder, secondaryAd);
      }
      return;
    }

    if (itemType == TYPE_CHARGE_CARD) {
      // The index is looked up at click time with indexOf, because ad insertions and other
      // removals shift positions after binding. The -1 check makes a repeat click a no-op.
      bindChargeCard(holder, "boost result", new CardBindHelper.OnCardClickListener() {
        @Override
        public void onCardClick(View view) {
          int index = itemTypes.indexOf(TYPE_CHARGE_CARD);
          if (index != -1) {
            itemTypes.remove(index);
            notifyItemRemoved(index);
          }
        }
      });
      return;
    }

    if (itemType == TYPE_AUTO_BOOST_CARD) {
      bindAutoBoostCard(holder, new CardBindHelper.OnCardClickListener() {
        @Override
        public void onCardClick(View view) {
          int index = itemTypes.indexOf(TYPE_AUTO_BOOST_CARD);
          if (index != -1) {
            // The enable event is reported only when the card was still in the list, so a repeat
            // click does not report it twice.
            StatisticManager.reportEnableAutoBoost(view.getContext(), "boost result");
            itemTypes.remove(index);
            notifyItemRemoved(index);
          }
        }
      });
      return;
    }
    if (itemType == TYPE_NOTIFICATION_CARD) {
      bindNotificationCard(holder);
      return;
    }

    if (itemType == TYPE_FLOATING_WINDOW_CARD) {
      bindFloatingWindowCard(holder, new CardBindHelper.OnCardClickListener() {
        @Override
        public void onCardClick(View view) {
          int index = itemTypes.indexOf(TYPE_FLOATING_WINDOW_CARD);
          if (index != -1) {
            itemTypes.remove(index);
            notifyItemRemoved(index);
          }
        }
      });
      return;
    }
    if (itemType == TYPE_SHOW_SHORTCUT_AD) {
      // Here the ad object is itself a ViewGroup that gets moved into the container. It is
      // detached from any earlier holder first, and removeAllViews clears a previous child so
      // rebinding does not stack views.
      ShortcutViewHolder viewHolder = (ShortcutViewHolder) holder;
      if (primaryAd != null && primaryAd.ad instanceof ViewGroup) {
        ViewGroup adView = (ViewGroup)primaryAd.ad;
        if (adView != null && adView.getParent() != null) {
          ViewGroup parent = (ViewGroup) adView.getParent();
          if (parent != null) {
            parent.removeView(adView);
          }
        }

        viewHolder.adContainer.removeAllViews();
        viewHolder.adContainer.addView(adView);
      }
      return;
    }

    if (itemType == TYPE_SHOW_SHORTCUT_AD_2) {
      // Same move as the primary shortcut ad, using secondaryAd.
      ShortcutViewHolder viewHolder = (ShortcutViewHolder) holder;
      if (secondaryAd != null && secondaryAd.ad instanceof ViewGroup) {
        ViewGroup adView = (ViewGroup)secondaryAd.ad;
        if (adView != null && adView.getParent() != null) {
          ViewGroup parent = (ViewGroup) adView.getParent();
          if (parent != null) {
            parent.removeView(adView);
          }
        }
        viewHolder.adContainer.removeAllViews();
        viewHolder.adContainer.addView(adView);
      }
      return;
    }

    if (itemType == TYPE_RESULT_CARD) {
      // The result card shows the CPU temperature held by AppSession. CpuTemperatureEvent triggers
      // a rebind of it.
      bindResultCard(holder);
      return;
    }
    if (itemType == TYPE_MEMORY_CARD) {
      bindMemoryCard(holder, "boost result");
      return;
    }

    if (itemType == TYPE_STORAGE_CARD) {
      bindStorageCard(holder, "boost result");
      return;
    }

    if (itemType == TYPE_NET_INFO_CARD) {
      bindNetInfoCard(holder);
      return;
    }

    if (itemType == TYPE_APP_LOCK) {
      bindAppLockCard(holder);
      return;
    }

    if (itemType == TYPE_COOLER_CARD) {
      // The cooler card uses the base holder, and the game promo below uses the promo holder.
      CardBindHelper.bindCoolerCard((BaseCardViewHolder) holder, "boost result");
      return;
    }

    if (itemType == TYPE_SHOW_GAME_PROMO) {
      CardBindHelper.bindGameCard((PromoCardViewHolder) holder, "boost");
      return;
    }
    // Types 16 and 17 are the appnext cards for the primary and secondary ad.
    if (itemType == 16) {
      Logger.debug("BRAdapter", "onBindViewHolder()...");
      CardBindHelper.bindAppnextNativeCard(primaryAd, holder);
      return;
    }

    if (itemType == 17) {
      CardBindHelper.bindAppnextNativeCard(secondaryAd, holder);
      return;
    }

    // Types 25 and 26 are bound only when the ad object is a UnifiedNativeAd. Otherwise the card
    // is left unbound.
    if (itemType == 25) {
      if (primaryAd != null && primaryAd.ad != null && primaryAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
        CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) primaryAd.ad, holder);
      }
      return;
    }

    if (itemType == 26) {
      if (secondaryAd != null && secondaryAd.ad != null && secondaryAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
        CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) secondaryAd.ad, holder);
      }
      return;
    }
    // Types 18 and 19 are the wemob cards for the primary and secondary ad.
    if (itemType == 18) {
      CardBindHelper.bindWemobNativeCard(primaryAd, holder);
      return;
    }
    if (itemType == 19) {
      CardBindHelper.bindWemobNativeCard(secondaryAd, holder);
      return;
    }
  }

  @Override
  public int getItemCount() {
    // The count includes the header entry and any inserted ad entries.
    return this.itemTypes.size();
  }

  /**
   * Fills a list card from a Facebook NativeAd. It returns without binding unless the holder's ad
   * is a NativeAd and nativeAd.isAdLoaded() is true.
   */
  private void bindFacebookAd(final ListCardViewHolder holder, NativeHolder nativeHolder) {
    NativeAd nativeAd = null;
    if(nativeHolder.ad instanceof NativeAd) {
      nativeAd = (NativeAd) nativeHolder.ad;
    }
    if (nativeAd == null || !nativeAd.isAdLoaded()) {
      return;
    }
    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.iconView);
    holder.mediaView.setNativeAd(nativeAd);

    // Add the AdChoices icon
    AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), nativeAd, true);
    holder.adChoicesContainer.removeAllViews();
    holder.adChoicesContainer.addView(adChoicesView, 0);
    holder.titleView.setText(nativeAd.getAdTitle());
    holder.subtitleView.setText(nativeAd.getAdSubtitle());
    holder.bodyView.setText(nativeAd.getAdBody());
    holder.callToActionView.setText(nativeAd.getAdCallToAction());

    // The holder's index is the value AdUtils.isHighCtr judges. The resulting flag is both
    // reported and passed to bindNativeAd.
    Logger.debug("BRAdapter", "nativeHolder.ctr :" + nativeHolder.index);
    boolean ctrOk = AdUtils.isHighCtr(nativeHolder.index);

    StatisticManager.reportBoostNative(ctrOk);

    holder.bindNativeAd(nativeAd, ctrOk);
  }

  /**
   * Tapping the card opens CActivity with entry_point "Result Card" and finishes the host when it
   * is an Activity.
   */
  private void bindResultCard(RecyclerView.ViewHolder holder) {
    final Context context = holder.itemView.getContext();
    MemoryViewHolder viewHolder = (MemoryViewHolder) holder;
    viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Context ctx = v.getContext();
        Intent intent = new Intent(ctx, CActivity.class);
        intent.putExtra("entry_point", "Result Card");
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
          ((Activity) ctx).finish();
        }
      }
    });

    // Integer division: a usage of 657 gives progress 65.
    viewHolder.progressBar.setProgress(MemoryMonitor.getInstance().getUsage() / 10);
    viewHolder.titleView.setText(context.getResources().getString(R.string.cpu));
    String tempStr = TemperatureUtils.formatTemperature(context, AppSession.getInstance().getCpuTemperature(), false);
    viewHolder.valueView.setText(tempStr);

    // The icon, description and "safe" progress drawable are fixed and do not depend on the values
    // shown.
    viewHolder.iconView.setImageResource(R.drawable.image_mood_happy);
    viewHolder.descriptionView.setText(R.string.memory_status_great);
    viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.stripe_progress_safe));
  }

  /**
   * This and the wrappers below only cast the holder to the class their card needs and forward it.
   * The cast throws ClassCastException if the factory gives another holder class for that type.
   */
  private void bindMemoryCard(RecyclerView.ViewHolder holder, String prefix) {
    CardBindHelper.bindMemoryCard((MemoryViewHolder) holder, prefix);
  }

  private void bindStorageCard(RecyclerView.ViewHolder holder, String prefix) {
    CardBindHelper.bindStorageCard((MemoryViewHolder) holder, prefix);
  }

  private void bindChargeCard(RecyclerView.ViewHolder holder, String prefix,
                              CardBindHelper.OnCardClickListener onCardClickListener) {
    CardBindHelper.bindChargeCard((BaseCardViewHolder) holder, prefix, onCardClickListener);
  }

  private void bindFloatingWindowCard(RecyclerView.ViewHolder holder,
                               CardBindHelper.OnCardClickListener onCardClickListener) {
    // The floating window and notification cards pass "Boost" as their label; the memory, storage
    // and charge cards pass "boost result".
    CardBindHelper.bindFloatingWindowCard((BaseCardViewHolder) holder, "Boost", onCardClickListener);
  }

  private void bindAutoBoostCard(RecyclerView.ViewHolder holder,
                                CardBindHelper.OnCardClickListener onCardClickListener) {
    CardBindHelper.bindAutoBoostCard((BaseCardViewHolder) holder, onCardClickListener);
  }

  private void bindNetInfoCard(RecyclerView.ViewHolder holder) {
    CardBindHelper.bindNetInfoCard((NetInfoViewHolder) holder);
  }

  private void bindAppLockCard(RecyclerView.ViewHolder holder) {
    CardBindHelper.bindAppLockCard((AppLockViewHolder) holder);
  }

  private void bindNotificationCard(RecyclerView.ViewHolder holder) {
    CardBindHelper.bindNotificationCard((BaseCardViewHolder) holder, "Boost");
  }

  /**
   * Undoes the constructor's EventBus registration and ModuleRegistry start, drops the header
   * reference and destroys whichever ads were loaded.
   */
  public void release() {
    EventBus.getDefault().unregister(this);
    ModuleRegistry.getInstance().stop();
    headerView = null;
    if(primaryAd != null) {
      primaryAd.destroy();
    }
    if(secondaryAd != null) {
      secondaryAd.destroy();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(CpuTemperatureEvent event) {
    Logger.debug("BRAdapter", "OnGetCpuTemperature :" + event.temperature);
    // Only the first result card entry is notified, and nothing is notified if there is none. With
    // no payload overload here, the default three-argument bind calls the two-argument one, so the
    // whole card is rebound with the current temperature.
    for (int i = 0; i < this.itemTypes.size(); i++) {
      if (this.itemTypes.get(i).intValue() == TYPE_RESULT_CARD) {
        notifyItemChanged(i, new Object());
        break;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(NetworkSpeedEvent event) {
    Logger.debug("BRAdapter", "NetworkSpeed :" + event.speed);
    for (int i = 0; i < this.itemTypes.size(); i++) {
      if (this.itemTypes.get(i).intValue() == TYPE_NET_INFO_CARD) {
        // The event is passed as the payload, but it still reaches the full bindNetInfoCard path,
        // as above.
        notifyItemChanged(i, event);
        break;
      }
    }
  }

  // game loaded
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(GameModuleLoader.GameLoadedEvent event) {
    Logger.debug("BRAdapter", "onEvent gameLoaded");
    // The promo is appended at the end, and notifyDataSetChanged rebinds every card.
    itemTypes.add(TYPE_SHOW_GAME_PROMO);
    notifyDataSetChanged();
  }
}
