/*
 * Builds the card list for the cooler result screen as a list of integer view types, one entry per
 * row, which the constructor fills from local settings, remote config, lock and game state, and
 * two native ad slots. getItemViewType and getItemCount read that list directly.
 * onCreateViewHolder passes each type to CardViewHolderFactory. onBindViewHolder switches on the
 * type and hands the holder to CardBindHelper or a local binder, taking ad content from firstAd or
 * secondAd. Ads that load later, dismissed cards and EventBus events change the list afterwards
 * and notify the affected position. release undoes the EventBus registration and the
 * ModuleRegistry start, and destroys both ads.
 */
package com.pribeno.optimizer.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.lock.data.apps.manager.LockManager;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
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

public class CoolerResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Preferred index for the first ad card, just below the header at index 0. If the list is not
     * longer than this, the ad is appended instead.
     */
    private int firstAdPosition = 1;
    /**
     * Preferred index for the second ad card, counted among the entries present when that ad is
     * placed. Cards inserted before it later push it down.
     */
    private int secondAdPosition = 5;
    /**
     * Moved into the holder for type -1 when that holder is created. release sets it to null.
     */
    private View headerView;
    /**
     * One entry per row, holding that row's view type. It is the only source for getItemViewType,
     * getItemCount and the bind switch, so every change to it must be followed by the matching
     * notify call to keep RecyclerView in step.
     */
    private List<Integer> itemTypes;
    /**
     * Ad for the first slot. It is set from getNativeAd's return value and again by the load
     * callback, and read when binding types 15, 4, 8, 16, 25 and 18.
     */
    private NativeHolder firstAd;
    /**
     * Ad for the second slot, read when binding types 1004, 1008, 17, 26 and 19.
     */
    private NativeHolder secondAd;
    /**
     * Only used for its measured height, which sizes the full-height ad card of type 15.
     */
    private RecyclerView recyclerView;

    /**
     * The order of the appends below is the order of the rows on screen, except where an ad is
     * inserted at its preferred index.
     */
    public CoolerResultAdapter(final Context context, View headerView, RecyclerView recyclerView) {
        this.headerView = headerView;
        this.recyclerView = recyclerView;
        this.itemTypes = new ArrayList<>();
        // Index 0 is the header type -1, so the ad positions count from below it.
        this.itemTypes.add(-1);

        AppSettings appSettings = new AppSettings(context);
        // The charge card (101) is shown when charge lock or charge monitoring is enabled remotely
        // but still switched off in local settings.
        if (
                (ConfContainerHolderSingleton.isChargeLockEnabled() && !appSettings.isChargeLockEnabled()) ||
                        ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !appSettings.isChargeMonitorEnabled()
                ) {
            this.itemTypes.add(101);
        }

        // Auto boost card (103), shown only while the feature is off.
        if (!appSettings.isAutoBoostEnabled()) {
            this.itemTypes.add(103);
        }

        // Extra card (107), shown while it is enabled and not yet dismissed.
        if (appSettings.isExtraCardEnabled() && !appSettings.isExtraCardDismissed()) {
            itemTypes.add(107);
        }

        if (appSettings.isNotificationCleanerAvailable() && !appSettings.isNotificationCleanerEnabled()) {
            itemTypes.add(105);
        }

        if (FloatingWindowConfigure.enableFloatingWindow() && !appSettings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }

        // getNativeAd returns an ad that is ready now, or null, and also takes a listener for a
        // later load. The listener repeats the type mapping but inserts into the live list and
        // notifies the insert.
        firstAd = NativeModel.getInstance(context, NativeModel.coolerResultNative).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder nativeHolder) {
                firstAd = nativeHolder;
                if (firstAd != null) {
                    int position;
                    // The header is always present, so the size is at least 1 and both branches
                    // give index 1. For example, with only the header the size is 1, which is not
                    // greater than 1, so the ad is appended at index 1.
                    if (itemTypes.size() > firstAdPosition) {
                        position = firstAdPosition;
                    } else {
                        position = itemTypes.size();
                    }
                    // A late "fb" ad becomes an ordinary card (4). Only an ad ready at
                    // construction gets the full-height type 15. Types not listed here add no
                    // card and notify nothing.
                    if (firstAd.type.equals("fb")) {
                        itemTypes.add(position, 4);
                    } else if (firstAd.type.equals("aan") || firstAd.type.equals("axn")) {
                        itemTypes.add(position, 25);
                    } else if (firstAd.type.equals("admob")) {
                        itemTypes.add(position, 8);
                    } else if (firstAd.type.equals("adx")) {
                        itemTypes.add(position, 8);
                    } else if (firstAd.type.equals("admob_banner")) {
                        itemTypes.add(position, 8);
                    } else if (firstAd.type.equals("adx_banner")) {
                        itemTypes.add(position, 8);
                    } else if (firstAd.type.equals("appnext")) {
                        itemTypes.add(position, 16);
                    } else if (firstAd.type.equals("wemob")) {
                        itemTypes.add(position, 18);
                    } else {
                        // An unrecognised type returns before notifying, so no row is added and
                        // RecyclerView is not told about one.
                        return;
                    }
                    notifyItemInserted(position);
                }
            }
        });

        // An ad that is ready during construction is placed without any notify call, because the
        // adapter cannot yet be attached to a RecyclerView.
        if (firstAd != null) {
            int position;
            if (itemTypes.size() > firstAdPosition) {
                position = firstAdPosition;
            } else {
                position = itemTypes.size();
            }
            if (firstAd.type.equals("fb")) {
                // a ready Facebook ad takes the whole list below the header
                itemTypes.clear();
                itemTypes.add(-1);
                itemTypes.add(15);
                // This return skips everything after it: lock, memory, storage, footer, second ad
                // and game cards. So the subscription is made here as well.
                EventBus.getDefault().register(this);
                return;
            } else if (firstAd.type.equals("aan") || firstAd.type.equals("axn")) {
                itemTypes.add(position, 25);
            } else if (firstAd.type.equals("admob")) {
                itemTypes.add(position, 8);
            } else if (firstAd.type.equals("adx")) {
                itemTypes.add(position, 8);
            } else if (firstAd.type.equals("admob_banner")) {
                itemTypes.add(position, 8);
            } else if (firstAd.type.equals("adx_banner")) {
                itemTypes.add(position, 8);
            } else if (firstAd.type.equals("appnext")) {
                itemTypes.add(position, 16);
            } else if (firstAd.type.equals("wemob")) {
                itemTypes.add(position, 18);
            }
        }

        // The app lock card (102) needs at least four lockable apps. With fewer, loadLockableApps
        // is started instead and the card is not added here.
        if (!LockPrefs.getInstance().isLockEnabled()) {
            if (LockManager.getInstance(context).getLockableApps().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockManager.getInstance(context).loadLockableApps();
            }
        }

        // The memory (11) and storage (12) cards are always added.
        itemTypes.add(11);
        itemTypes.add(12);

        // Subscribes the three onEvent handlers, which run on the main thread. release unregisters
        // them.
        EventBus.getDefault().register(this);

        // The network info card (2), refreshed by NetworkSpeedEvent.
        itemTypes.add(2);

        // The second slot follows the same pattern as the first but uses its own type numbers
        // (1004, 26, 1008, 17, 19), so binding reads secondAd rather than firstAd.
        secondAd = NativeModel.getInstance(context, NativeModel.resultNative2).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder nativeHolder) {
                secondAd = nativeHolder;
                if (secondAd != null) {
                    int position;
                    // Example with no first ad: header, 103, 11, 12 and 2 give size 5, which is
                    // not greater than 5, so the ad is appended at index 5. With 101 as well, the
                    // size is 6 and the ad goes to index 5, just before the network info card.
                    if (itemTypes.size() > secondAdPosition) {
                        position = secondAdPosition;
                    } else {
                        position = itemTypes.size();
                    }
                    if (secondAd.type.equals("fb")) {
                        itemTypes.add(position, 1004);
                    } else if (secondAd.type.equals("aan") || secondAd.type.equals("axn")) {
                        itemTypes.add(position, 26);
                    } else if (secondAd.type.equals("admob")) {
                        itemTypes.add(position, 1008);
                    } else if (secondAd.type.equals("adx")) {
                        itemTypes.add(position, 1008);
                    } else if (secondAd.type.equals("admob_banner")) {
                        itemTypes.add(position, 1008);
                    } else if (secondAd.type.equals("adx_banner")) {
                        itemTypes.add(position, 1008);
                    } else if (secondAd.type.equals("appnext")) {
                        itemTypes.add(position, 17);
                    } else if (secondAd.type.equals("wemob")) {
                        itemTypes.add(position, 19);
                    } else {
                        return;
                    }
                    notifyItemInserted(position);
                }
            }
        });

        if (secondAd != null) {
            int position;
            if (itemTypes.size() > secondAdPosition) {
                position = secondAdPosition;
            } else {
                position = itemTypes.size();
            }
            // Unlike the first slot, a ready "fb" ad here is an ordinary card and the rest of the
            // list is kept.
            if (secondAd.type.equals("fb")) {
                itemTypes.add(position, 1004);
            } else if (secondAd.type.equals("aan") || secondAd.type.equals("axn")) {
                itemTypes.add(position, 26);
            } else if (secondAd.type.equals("admob")) {
                itemTypes.add(position, 1008);
            } else if (secondAd.type.equals("adx")) {
                itemTypes.add(position, 1008);
            } else if (secondAd.type.equals("admob_banner")) {
                itemTypes.add(position, 1008);
            } else if (secondAd.type.equals("adx_banner")) {
                itemTypes.add(position, 1008);
            } else if (secondAd.type.equals("appnext")) {
                itemTypes.add(position, 17);
            } else if (secondAd.type.equals("wemob")) {
                itemTypes.add(position, 19);
            }
        }

        // Started here and stopped in release. The game card (106) is added now if games are
        // already loaded. Otherwise loadGames runs and the GameLoadedEvent handler appends the
        // card later.
        ModuleRegistry.getInstance().start();
        if (GameModuleLoader.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameModuleLoader.getInstance().loadGames(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Android does not allow adding a view that still has a parent, so headerView is detached
        // from any earlier holder before it goes into this one.
        if (viewType == -1) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) headerView.getParent();
                if (viewGroup != null)
                    viewGroup.removeView(headerView);
            }
            headerHolder.container.addView(headerView);
            return headerHolder;
        } else {
            return CardViewHolderFactory.createViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The stored entry is the view type itself, so the same number drives onCreateViewHolder
        // and onBindViewHolder.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = itemTypes.get(position);
        Context context = holder.itemView.getContext();
        // The full-height ad fills the space the RecyclerView has left below the header, less four
        // card spacings. For example, 1800 px minus a 600 px header minus 4 × 16 px spacing gives
        // 1136 px. The heights come from the last measure pass and read 0 before one.
        if (viewType == 15) {
            if (firstAd != null) {
                holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int cardSpace = context.getResources().getDimensionPixelSize(R.dimen.app_card_spacing);
                Logger.log("CoolRAdapter", "headerView = " + headerView.getMeasuredHeight());
                Logger.log("CoolRAdapter", "recyclerView = " + recyclerView.getMeasuredHeight());
                Logger.log("CoolRAdapter", "recyclerView cardSpace = " + cardSpace);
                int height = recyclerView.getMeasuredHeight() - headerView.getMeasuredHeight() - cardSpace * 4;
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = height;
                holder.itemView.setLayoutParams(layoutParams);
                bindFacebookAd((ListCardViewHolder) holder, firstAd);
            }
        } else if (viewType == 4) {
            if (firstAd != null) {
                bindFacebookAd((ListCardViewHolder) holder, firstAd);
            }
        } else if (viewType == 1004) {
            if (secondAd != null) {
                bindFacebookAd((ListCardViewHolder) holder, secondAd);
            }
        } else if (viewType == 101) {
            bindChargeCard(holder, "cooler result", new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View view) {
                    // The card is looked up by type at click time instead of using the bound
                    // position, because ads inserted or cards removed since binding can shift it.
                    int index = itemTypes.indexOf(101);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 103) {
            bindAutoBoostCard(holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View view) {
                    // Reports the enable action before the card is removed.
                    StatisticManager.reportEnableAutoBoost(view.getContext(), "cooler result");
                    int index = itemTypes.indexOf(103);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 105) {
            bindNotificationCard(holder);
        } else if (viewType == 104) {
            bindFloatingWindowCard(holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View view) {
                    int index = itemTypes.indexOf(104);
                    if (index != -1) {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 8) {
            // For types 8 and 1008 the ad object is itself a view. It is detached from any holder
            // it sat in before, and the container is cleared, so the container always holds just
            // this ad.
            ShortcutViewHolder shortcutHolder = (ShortcutViewHolder) holder;
            if (firstAd != null && firstAd.ad instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) firstAd.ad;
                if (viewGroup != null && viewGroup.getParent() != null) {
                    ViewGroup parent = (ViewGroup) viewGroup.getParent();
                    if (parent != null)
                        parent.removeView(viewGroup);
                }
                shortcutHolder.adContainer.removeAllViews();
                shortcutHolder.adContainer.addView(viewGroup);
            }
        } else if (viewType == 1008) {
            ShortcutViewHolder shortcutHolder = (ShortcutViewHolder) holder;
            if (secondAd != null && secondAd.ad instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) secondAd.ad;
                if (viewGroup != null && viewGroup.getParent() != null) {
                    ViewGroup parent = (ViewGroup) viewGroup.getParent();
                    if (parent != null)
                        parent.removeView(viewGroup);
                }
                shortcutHolder.adContainer.removeAllViews();
                shortcutHolder.adContainer.addView(viewGroup);
            }
        } else if (viewType == 9) {
            bindResultCard(holder);
        } else if (viewType == 11) {
            bindMemoryCard(holder, "cooler result");
        } else if (viewType == 12) {
            bindStorageCard(holder, "cooler result");
        } else if (viewType == 2) {
            bindNetInfoCard(holder);
        } else if (viewType == 102) {
            CardBindHelper.bindAppLockCard((AppLockViewHolder) holder);
        } else if (viewType == 106) {
            CardBindHelper.bindGameCard((PromoCardViewHolder) holder, "cooler");
        } else if (viewType == 16) {
            // Types 16 and 17 pass the whole holder, which may be null, to CardBindHelper, with no
            // checks made here.
            Logger.log("CoolRAdapter", "onBindViewHolder()...");
            CardBindHelper.bindAppnextNativeCard(firstAd, holder);
        } else if (viewType == 17) {
            CardBindHelper.bindAppnextNativeCard(secondAd, holder);
        } else if (viewType == 25) {
            // Types 25 and 26 are bound only when the ad object is a Google UnifiedNativeAd.
            // Otherwise the holder is left as the factory created it.
            if (firstAd != null && firstAd.ad != null && firstAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) firstAd.ad, holder);
            }
        } else if (viewType == 26) {
            if (secondAd != null && secondAd.ad != null && secondAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) secondAd.ad, holder);
            }
        } else if (viewType == 18) {
            CardBindHelper.bindWemobNativeCard(firstAd, holder);
        } else if (viewType == 19) {
            CardBindHelper.bindWemobNativeCard(secondAd, holder);
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Does nothing unless the ad object is a loaded com.facebook.ads.NativeAd. In that case it
     * fills the icon, media, AdChoices and text views. The CTR flag that AdUtils derives from the
     * holder's index is reported to StatisticManager and passed to bindNativeAd each time a row is
     * bound.
     */
    private void bindFacebookAd(ListCardViewHolder listHolder, NativeHolder nativeHolder) {
        com.facebook.ads.NativeAd fbAd = null;
        if (nativeHolder.ad instanceof com.facebook.ads.NativeAd) {
            fbAd = (com.facebook.ads.NativeAd) nativeHolder.ad;
        }
        if (fbAd != null && fbAd.isAdLoaded()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), listHolder.iconView);
            listHolder.mediaView.setNativeAd(fbAd);
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(listHolder.itemView.getContext(), fbAd, true);
            // Replaces the view of an earlier bind, so a holder bound again keeps one.
            listHolder.adChoicesContainer.removeAllViews();
            listHolder.adChoicesContainer.addView(adChoicesView, 0);
            listHolder.titleView.setText(fbAd.getAdTitle());
            listHolder.subtitleView.setText(fbAd.getAdSubtitle());
            listHolder.bodyView.setText(fbAd.getAdBody());
            listHolder.callToActionView.setText(fbAd.getAdCallToAction());
            Logger.log("CoolRAdapter", "nativeHolder.ctr :" + nativeHolder.index);
            boolean isHighCtr = AdUtils.isHighCtr(nativeHolder.index);
            StatisticManager.reportCoolerNative(isHighCtr);
            listHolder.bindNativeAd(fbAd, isHighCtr);
        }
    }

    /**
     * Binds the type-9 card. The progress is the memory usage divided by 10 in integer division,
     * so 657 gives 65. The value shows the CPU temperature from AppSession, so a rebind picks up
     * the latest reading.
     */
    private void bindResultCard(RecyclerView.ViewHolder holder) {
        Context context = holder.itemView.getContext();
        MemoryViewHolder memHolder = (MemoryViewHolder) holder;
        memHolder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CActivity with the entry point "Result Card", then finishes the hosting
                // screen when the view's context is an Activity.
                Context context = v.getContext();
                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        memHolder.progressBar.setProgress(MemoryMonitor.getInstance().getUsage() / 10);
        memHolder.descriptionView.setText(context.getResources().getString(R.string.card_item_memory_free));
        memHolder.valueView.setText(TemperatureUtils.formatTemperature(context, AppSession.getInstance().getCpuTemperature(), false));
        memHolder.iconView.setImageResource(R.drawable.small_icon_memory);
        memHolder.titleView.setText(R.string.card_title_memory_released);
        memHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.icon_memory_rotation));
    }

    /**
     * These wrappers cast the holder to the class that CardViewHolderFactory is expected to create
     * for the type. If the factory returns another class, the cast throws ClassCastException.
     */
    private void bindMemoryCard(RecyclerView.ViewHolder cardHolder, String entryPoint) {
        CardBindHelper.bindMemoryCard((MemoryViewHolder) cardHolder, entryPoint);
    }

    private void bindStorageCard(RecyclerView.ViewHolder cardHolder, String entryPoint) {
        CardBindHelper.bindStorageCard((MemoryViewHolder) cardHolder, entryPoint);
    }

    private void bindChargeCard(RecyclerView.ViewHolder holder, String entryPoint, CardBindHelper.OnCardClickListener onDismissListener) {
        CardBindHelper.bindChargeCard((BaseCardViewHolder) holder, entryPoint, onDismissListener);
    }

    private void bindFloatingWindowCard(RecyclerView.ViewHolder holder, CardBindHelper.OnCardClickListener onDismissListener) {
        CardBindHelper.bindFloatingWindowCard((BaseCardViewHolder) holder, "Cooler", onDismissListener);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, CardBindHelper.OnCardClickListener onEnabledListener) {
        CardBindHelper.bindAutoBoostCard((BaseCardViewHolder) holder, onEnabledListener);
    }

    private void bindNotificationCard(RecyclerView.ViewHolder holder) {
        CardBindHelper.bindNotificationCard((BaseCardViewHolder) holder, "Cooler");
    }

    private void bindNetInfoCard(RecyclerView.ViewHolder holder) {
        CardBindHelper.bindNetInfoCard((NetInfoViewHolder) holder);
    }

    /**
     * Release events and ad
     */
    public void release() {
        // Undoes the constructor's EventBus registration and ModuleRegistry start. Dropping
        // headerView is why onBindViewHolder must not run for type 15 afterwards, since it reads
        // the header's height.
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
    public void onEvent(CpuTemperatureEvent event) {
        Logger.log("CoolRAdapter", "OnGetCpuTemperature :" + event.temperature);
        // Only the first type-9 row is refreshed. With none, nothing is notified.
        int index = -1;
        for (int i = 0; i < this.itemTypes.size(); i++) {
            if (this.itemTypes.get(i) == 9) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // The payload asks for a partial rebind. This adapter does not override the payload
            // form of onBindViewHolder, so the row is bound in full and reads the temperature
            // again.
            notifyItemChanged(index, new Object());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.log("CoolRAdapter", "NetworkSpeed :" + event.speed);
        int index = -1;
        for (int i = 0; i < this.itemTypes.size(); i++) {
            if (this.itemTypes.get(i) == 2) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // The event goes along as the payload, but binding here does not read it.
            // bindNetInfoCard redraws the card from its own sources.
            notifyItemChanged(index, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameModuleLoader.GameLoadedEvent event) {
        Logger.log("CoolRAdapter", "onEvent gameLoaded");
        // Appends at the very end, after any ad appended earlier, and refreshes every row. Each
        // event adds one more entry.
        itemTypes.add(106);
        notifyDataSetChanged();
    }

}
