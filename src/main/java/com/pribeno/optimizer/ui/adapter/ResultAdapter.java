/*
 * Builds and shows a scrolling list of result cards in which each row is an integer code in
 * itemTypes, so the list's order and size alone decide what RecyclerView displays. The constructor
 * fills the list from local settings, remote configuration, lock state and game state, and places
 * up to two native ad cards at fixed slots. An ad is placed at once if ready, or later from a load
 * callback that also notifies the insertion. onCreateViewHolder and onBindViewHolder turn each
 * code into a holder from CardViewHolderFactory and fill it, mostly through CardBindHelper. The
 * constructor registers with EventBus, so release must follow to unregister, stop the module
 * registry and destroy both ads; the subscribed handlers refresh or append rows on the main
 * thread.
 */
package com.pribeno.optimizer.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.lock.data.apps.manager.LockManager;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.app.mod.GameModuleLoader.GameLoadedEvent;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.app.mod.ModuleRegistry;
import com.pribeno.optimizer.a.ui.act.CActivity;
import com.pribeno.optimizer.clean.ui.adp.holder.PromoCardViewHolder;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.ui.card.CardViewHolderFactory;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppLockViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.BaseCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.HeaderViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ListCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.MemoryViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.NetInfoViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ShortcutViewHolder;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.optimizer.event.CpuTemperatureEvent;
import com.pribeno.optimizer.event.NetworkSpeedEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.pribeno.utils.remoteconf.config.FloatingWindowConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no card content of its own beyond itemTypes, the header view and the two ad holders; the
 * cards bound here read their values from singletons and helpers at bind time, so rebinding a row
 * shows current values.
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One code per adapter position, read directly by getItemViewType, getItemCount and
     * onBindViewHolder. After construction, each add or remove is paired with a notify call so
     * RecyclerView stays in step with the list.
     */
    private List<Integer> itemTypes;

    /**
     * Caller-supplied view placed inside the header row's container; set to null by release.
     */
    private View headerView;
    /**
     * Preferred insert positions for the two ad cards, clamped to the current list size so an
     * insertion never lands past the end.
     */
    private int       firstAdIndex  = 1;
    private int       secondAdIndex = 5;

    /**
     * Loaded ads, or null while nothing has loaded; the load callback replaces each one, and
     * release destroys each one.
     */
    private NativeHolder firstAd;
    private NativeHolder secondAd;

    /**
     * The order of the adds below is the order of the cards: header, optional prompt cards, first
     * ad, lock card, the fixed cards 100, 12 and 2, the second ad, then the game card. Ads already
     * available are inserted without a notify call because the adapter is still being built; later
     * ads arrive through the listeners.
     */
    public ResultAdapter(Context context, View headerView) {
        this.headerView = headerView;

        itemTypes = new ArrayList<>();
        itemTypes.add(-1); // header

        final AppSettings settings = new AppSettings(context);
        if (!settings.isAutoBoostEnabled()) { //没开启自动加速
            itemTypes.add(103); //自动加速选项
        }

        // Code 107 is added only while the extra card is enabled and not dismissed;
        // onBindViewHolder has no branch for it, so its holder is left as the factory created it.
        if (settings.isExtraCardEnabled() && !settings.isExtraCardDismissed()) {
            itemTypes.add(107);
        }

        // Either charge feature, on in remote configuration but off in settings, adds the card; if
        // both qualify, the single add still yields one card. It is bound by bindChargeCard.
        if ((ConfContainerHolderSingleton.isChargeLockEnabled() && !settings.isChargeLockEnabled())
                || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !settings.isChargeMonitorEnabled())) {
            //充印锁没开启
            itemTypes.add(101);
        }

        // Code 104 is bound by bindFloatingWindowCard and is shown only when remote configuration
        // allows the window and settings have it off.
        if (FloatingWindowConfigure.enableFloatingWindow() && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        // Code 105 is the notification card, added when the cleaner is available but not enabled.
        if (settings.isNotificationCleanerAvailable() && !settings.isNotificationCleanerEnabled()) {
            itemTypes.add(105);
        }

        // the ad card type depends on the network that served the ad
        firstAd = NativeModel.getInstance(context, NativeModel.saverResultNative)
                .getNativeAd(new NativeModel.NativeListener() {
                    @Override
                    public void onNativeAdLoaded(NativeHolder holder) {
                        // The callback's holder replaces whatever getNativeAd returned; a null
                        // holder leaves the list untouched.
                        firstAd = holder;
                        if (firstAd == null) {
                            return;
                        }
                        // With firstAdIndex 1 the card lands right after the header. A list
                        // holding only the header has size 1, which is not greater than 1, so
                        // index becomes 1 and the card is appended. Any longer list also gives
                        // index 1.
                        int index = itemTypes.size() > firstAdIndex ? firstAdIndex : itemTypes.size();
                        // Each ad network maps to its own card code. Admob, adx and both banner
                        // kinds share 8, whose holder hosts the ad's own view. A type not listed
                        // here adds no card and notifies nothing.
                        if (firstAd.type.equals("fb")) {
                            itemTypes.add(index, 4);
                        } else if (firstAd.type.equals("aan") || firstAd.type.equals("axn")) {
                            itemTypes.add(index, 25);
                        } else if (firstAd.type.equals("admob")) {
                            itemTypes.add(index, 8);
                        } else if (firstAd.type.equals("adx")) {
                            itemTypes.add(index, 8);
                        } else if (firstAd.type.equals("admob_banner") || firstAd.type.equals("adx_banner")) {
                            itemTypes.add(index, 8);
                        } else if (firstAd.type.equals("appnext")) {
                            itemTypes.add(index , 16);
                        } else if (firstAd.type.equals("wemob")) {
                            itemTypes.add(index, 18);
                        } else {
                            return;
                        }
                        // Notifying only the inserted row shifts later rows without rebinding
                        // them. This is why the click listeners below look up their position again
                        // instead of trusting the bound one.
                        notifyItemInserted(index);
                    }
                });
        // An ad already available when getNativeAd returns is placed by the same rules as the
        // callback, but without notifying. An unrecognised type adds nothing.
        if (firstAd != null) {
            int index = itemTypes.size() > firstAdIndex ? firstAdIndex : itemTypes.size();
            if (firstAd.type.equals("fb")) {
                itemTypes.add(index, 4);
            } else if (firstAd.type.equals("aan") || firstAd.type.equals("axn")) {
                itemTypes.add(index, 25);
            } else if (firstAd.type.equals("admob")) {
                itemTypes.add(index, 8);
            } else if (firstAd.type.equals("adx")) {
                itemTypes.add(index, 8);
            } else if (firstAd.type.equals("admob_banner") || firstAd.type.equals("adx_banner")) {
                itemTypes.add(index, 8);
            } else if (firstAd.type.equals("appnext")) {
                itemTypes.add(index , 16);
            } else if (firstAd.type.equals("wemob")) {
                itemTypes.add(index, 18);
            }
        }

        // The lock card 102 is added only when locking is off and there are at least four lockable
        // apps. With fewer apps, loading of lockable apps is started and no card is added here.
        if (!LockPrefs.getInstance().isLockEnabled()) {
            if (LockManager.getInstance(context).getLockableApps().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockManager.getInstance(context).loadLockableApps();
            }
        }

        // 100 binds the cooler card and 12 the storage card; both are added unconditionally.
        itemTypes.add(100);
        itemTypes.add(12);

        // Registering here means each adapter built must later pass through release, or EventBus
        // keeps a reference to it and keeps delivering events.
        EventBus.getDefault().register(this);
        // 2 is the network info card; onEvent(NetworkSpeedEvent) searches for this code to refresh
        // it.
        itemTypes.add(2);

        secondAd = NativeModel.getInstance(context, NativeModel.resultNative2)
                .getNativeAd(new NativeModel.NativeListener() {
                    @Override
                    public void onNativeAdLoaded(NativeHolder holder) {
                        secondAd = holder;
                        if (secondAd == null) {
                            return;
                        }
                        // secondAdIndex 5 counts every row added so far. With header, 100, 12 and
                        // 2 (size 4), index is 4 and the card is appended. With size 8, it goes at
                        // position 5.
                        int index = itemTypes.size() > secondAdIndex ? secondAdIndex : itemTypes.size();
                        // Second-ad codes differ from first-ad codes so both ads can show at once
                        // and each bind branch knows which holder to read. 1004 and 1008 mirror 4
                        // and 8, and 26, 17 and 19 mirror 25, 16 and 18.
                        if (secondAd.type.equals("fb")) {
                            itemTypes.add(index, 1004);
                        } else if (secondAd.type.equals("aan") || secondAd.type.equals("axn")) {
                            itemTypes.add(index, 26);
                        } else if (secondAd.type.equals("admob")) {
                            itemTypes.add(index, 1008);
                        } else if (secondAd.type.equals("adx")) {
                            itemTypes.add(index, 1008);
                        } else if (secondAd.type.equals("admob_banner") || secondAd.type.equals("adx_banner")) {
                            itemTypes.add(index, 1008);
                        } else if (secondAd.type.equals("appnext")) {
                            itemTypes.add(index , 17);
                        } else if (secondAd.type.equals("wemob")) {
                            itemTypes.add(index, 19);
                        } else {
                            return;
                        }
                        notifyItemInserted(index);
                    }
                });
        // Same placement as the second-ad callback for an ad that is ready at once, without a
        // notify call.
        if (secondAd != null) {
            int index = itemTypes.size() > secondAdIndex ? secondAdIndex : itemTypes.size();
            if (secondAd.type.equals("fb")) {
                itemTypes.add(index, 1004);
            } else if (secondAd.type.equals("aan") || secondAd.type.equals("axn")) {
                itemTypes.add(index, 26);
            } else if (secondAd.type.equals("admob")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.type.equals("adx")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.type.equals("admob_banner") || secondAd.type.equals("adx_banner")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.type.equals("appnext")) {
                itemTypes.add(index , 17);
            } else if (secondAd.type.equals("wemob")) {
                itemTypes.add(index, 19);
            }
        }

        // The registry started here is stopped in release. If games are already known, card 106 is
        // added now; otherwise loading starts and onEvent(GameLoadedEvent) appends the card when
        // that event arrives.
        ModuleRegistry.getInstance().start(); //获取module
        if (GameModuleLoader.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameModuleLoader.getInstance().loadGames(context);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A View can have only one parent, so headerView is detached from any earlier header
        // holder before being added. Without this, addView throws IllegalStateException when the
        // header row is created again.
        if (viewType == -1) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup vg = (ViewGroup) headerView.getParent();
                if (vg != null) {
                    vg.removeView(headerView);
                }
            }
            viewHolder.container.addView(headerView);
            return viewHolder;
        }
        // Every other code, ad codes included, gets its holder from the factory. The casts in
        // onBindViewHolder rely on the factory returning the matching holder class for each code.
        return CardViewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored code doubles as the view type, so RecyclerView recycles holders only between
        // rows with the same code.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch by code. A code with no branch, such as the header's -1, keeps the holder
        // exactly as it was created.
        int type = itemTypes.get(position);
        if (type == 4) {
            if (firstAd != null) {
                bindNativeAd((ListCardViewHolder) holder, firstAd);
            }
        } else if (type == 1004) {
            if (secondAd != null) {
                bindNativeAd((ListCardViewHolder) holder, secondAd);
            }
        } else if (type == 101) {
            bindChargeCard(holder, "saver result", new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View v) {
                    // The position is found again with indexOf because ad insertions or other
                    // removals may have shifted the card since it was bound. A card already gone
                    // yields -1 and nothing is removed.
                    int position = itemTypes.indexOf(101);
                    if (position != -1) {
                        itemTypes.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            });
        } else if (type == 103) {
            bindAutoBoostCard(holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View v) {
                    int position = itemTypes.indexOf(103);
                    if (position != -1) {
                        // Reported only while the card is still listed, so a repeated click on a
                        // card already removed does not report twice.
                        StatisticManager.reportEnableAutoBoost(v.getContext(), "saver result");
                        itemTypes.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            });
        } else if (type == 105) {
            CardBindHelper.bindNotificationCard((BaseCardViewHolder) holder, "Saver");
        } else if (type == 104) {
            bindFloatingWindowCard(holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View v) {
                    int position = itemTypes.indexOf(104);
                    if (position != -1) {
                        itemTypes.remove(position);
                        notifyItemRemoved(position);
                    }
                }
            });
        } else if (type == 8) {
            ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
            // Codes 8 and 1008 host the ad object itself as a view. It is detached from its old
            // parent because the same view moves between holders when rows are recycled or
            // rebound. removeAllViews clears whatever the holder showed before.
            if (firstAd != null && firstAd.ad instanceof ViewGroup) {
                ViewGroup adContainer = (ViewGroup) firstAd.ad;
                if (adContainer != null && adContainer.getParent() != null) {
                    ViewGroup vg = (ViewGroup) adContainer.getParent();
                    if (vg != null) {
                        vg.removeView(adContainer);
                    }
                }
                shortcutViewHolder.adContainer.removeAllViews();
                shortcutViewHolder.adContainer.addView(adContainer);
            }
        } else if (type == 1008) {
            // Same as code 8, but with the second ad.
            ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
            if (secondAd != null && secondAd.ad instanceof ViewGroup) {
                ViewGroup adContainer = (ViewGroup) secondAd.ad;
                if (adContainer != null && adContainer.getParent() != null) {
                    ViewGroup vg = (ViewGroup) adContainer.getParent();
                    if (vg != null) {
                        vg.removeView(adContainer);
                    }
                }
                shortcutViewHolder.adContainer.removeAllViews();
                shortcutViewHolder.adContainer.addView(adContainer);
            }
        } else if (type == 9) {
            bindBatteryCard(holder);
        } else if (type == 11) {
            bindMemoryCard(holder, "saver result");
        } else if (type == 12) {
            bindStorageCard(holder, "saver result");
        } else if (type == 2) {
            CardBindHelper.bindNetInfoCard((NetInfoViewHolder) holder);
        } else if (type == 102) {
            bindLockCard(holder);
        } else if (type == 100) {
            CardBindHelper.bindCoolerCard((BaseCardViewHolder) holder, "saver result");
        } else if (type == 106) {
            CardBindHelper.bindGameCard((PromoCardViewHolder) holder, "batterySaver");
        } else if (type == 16) {
            Logger.d("SRAdapter", "onBindViewHolder()...");
            // 16 and 17 hand the whole ad holder to CardBindHelper instead of unwrapping the ad
            // here.
            CardBindHelper.bindAppnextNativeCard(firstAd, holder);
        } else if (type == 17) {
            CardBindHelper.bindAppnextNativeCard(secondAd, holder);
        } else if (type == 25) {
            // 25 and 26 bind only when the held object is a UnifiedNativeAd; otherwise the row
            // keeps its created state.
            if (firstAd != null && firstAd.ad != null && firstAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) firstAd.ad, holder);
            }
        } else if (type == 26) {
            if (secondAd != null && secondAd.ad != null && secondAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) secondAd.ad, holder);
            }
        } else if (type == 18) {
            CardBindHelper.bindWemobNativeCard(firstAd, holder);
        } else if (type == 19) {
            CardBindHelper.bindWemobNativeCard(secondAd, holder);
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    private static final String TAG = "SRAdapter";

    /**
     * Binding happens only when the holder wraps a NativeAd and isAdLoaded() returns true.
     * Otherwise the card's views stay unchanged.
     */
    private void bindNativeAd(ListCardViewHolder viewHolder, NativeHolder nativeHolder) {
        // The guarded cast means a holder wrapping any other ad class gets no binding.
        NativeAd nativeAd = null;
        if (nativeHolder.ad instanceof NativeAd) {
            nativeAd = (NativeAd) nativeHolder.ad;
        }

        if (nativeAd != null && nativeAd.isAdLoaded()) {

            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), viewHolder.iconView);
            viewHolder.mediaView.setNativeAd(nativeAd);

            AdChoicesView adChoicesView = new AdChoicesView(viewHolder.itemView.getContext(), nativeAd, true);

            // A holder bound again keeps one AdChoices view, not one per bind.
            viewHolder.adChoicesContainer.removeAllViews();
            viewHolder.adChoicesContainer.addView(adChoicesView, 0);

            viewHolder.titleView.setText(nativeAd.getAdTitle());
            viewHolder.bodyView.setText(nativeAd.getAdSubtitle());
            viewHolder.socialContextView.setText(nativeAd.getAdBody());
            viewHolder.callToActionView.setText(nativeAd.getAdCallToAction());

            // The flag from AdUtils.isHighCtr, computed from the holder's index, is both reported
            // to StatisticManager and passed to the holder's own bindNativeAd.
            Logger.d(TAG, "nativeHolder.ctr :" + nativeHolder.index);
            final boolean hasHighCtr = AdUtils.isHighCtr(nativeHolder.index);
            StatisticManager.reportBoostNative(hasHighCtr);

            viewHolder.bindNativeAd(nativeAd, hasHighCtr);
        }
    }

    /**
     * Binder for code 9. A click opens CActivity with entry point "Result Card" and finishes the
     * hosting Activity when the context is one, so pressing back does not return to this list.
     */
    private void bindBatteryCard(final RecyclerView.ViewHolder holder) {
        final Context context = holder.itemView.getContext();
        MemoryViewHolder viewHolder = (MemoryViewHolder) holder;
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        // Usage is divided by 10 before it becomes progress: a usage of 730 shows as 73.
        viewHolder.progressBar.setProgress(MemoryMonitor.getInstance().getUsage() / 10);
        viewHolder.titleView.setText(context.getResources().getString(R.string.battery_monitor));
        // The value shown is the CPU temperature from AppSession, which is why
        // onEvent(CpuTemperatureEvent) rebinds this row.
        viewHolder.valueView.setText(TemperatureUtils.formatTemperature(context, AppSession.getInstance().getCpuTemperature(), false));
        viewHolder.iconView.setImageResource(R.mipmap.v13_brush);
        viewHolder.actionView.setText(R.string.clean);
        viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.b1_1_shape_progressbar_battery));
    }

    /**
     * These wrappers cast to the holder class the factory builds for each code and delegate to
     * CardBindHelper. The floating window wrapper always passes the source "BatterySaver".
     */
    private void bindMemoryCard(RecyclerView.ViewHolder holder, String entryPoint) {
        CardBindHelper.bindMemoryCard((MemoryViewHolder) holder, entryPoint);
    }

    private void bindStorageCard(RecyclerView.ViewHolder holder, String entryPoint) {
        CardBindHelper.bindStorageCard((MemoryViewHolder) holder, entryPoint);
    }

    private void bindChargeCard(RecyclerView.ViewHolder holder, String source, CardBindHelper.OnCardClickListener listener) {
        CardBindHelper.bindChargeCard((BaseCardViewHolder) holder, source, listener);
    }

    private void bindFloatingWindowCard(RecyclerView.ViewHolder holder, CardBindHelper.OnCardClickListener listener) {
        CardBindHelper.bindFloatingWindowCard((BaseCardViewHolder) holder, "BatterySaver", listener);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, CardBindHelper.OnCardClickListener listener) {
        CardBindHelper.bindAutoBoostCard((BaseCardViewHolder) holder, listener);
    }

    private void bindLockCard(RecyclerView.ViewHolder holder) {
        CardBindHelper.bindAppLockCard((AppLockViewHolder) holder);
    }

    /**
     * Undoes the constructor's EventBus registration and ModuleRegistry start, clears headerView
     * and destroys whichever ads are present. The row list is kept as it is.
     */
    public void release() {
        EventBus.getDefault().unregister(this);

        ModuleRegistry.getInstance().stop();

        headerView = null;
        if (firstAd != null) {
            firstAd.destroy();
        }
        if (secondAd != null) {
            secondAd.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent temperatureEvent) {
        // Refreshes only the first row with code 9, passing a fresh object as payload. The
        // temperature itself is not stored; the row reads it again from AppSession when rebound.
        Logger.d("SRAdapter", "OnGetCpuTemperature :" + temperatureEvent.temperature);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 9) {
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        // Only the first code-2 row is refreshed, and the event is passed as the change payload so
        // the new speed travels with the update.
        Logger.d("SRAdapter", "NetworkSpeed :" + event.speed);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == 2) {
                notifyItemChanged(i, event);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameLoadedEvent event) {
        Logger.d("SRAdapter", "onEvent gameLoaded");
        // The game card goes at the end of the list, and notifyDataSetChanged rebinds every row
        // instead of announcing a single insertion.
        itemTypes.add(106);
        notifyDataSetChanged();
    }
}
