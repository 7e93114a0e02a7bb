/*
 * Builds and drives the card list on the clean result screen. It is a RecyclerView adapter whose
 * only data is itemTypes, an ordered list of integer view-type codes with one code per row. The
 * constructor fills that list from settings, remote config, and lock and game state. It also
 * places two native ads at target positions, either at once or later from ad-load callbacks.
 * onCreateViewHolder hands each code to CardViewHolderFactory, and onBindViewHolder dispatches on
 * the same code to CardBindHelper or the local ad binders, while click listeners and EventBus
 * events edit the list and notify the view. destroy undoes the constructor's EventBus
 * registration, ModuleRegistry start and both ads.
 */
package com.pribeno.optimizer.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.event.NetworkSpeedEvent;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.app.mod.ModuleRegistry;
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
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.lock.data.apps.manager.LockManager;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.ConfContainerHolderSingleton;
import com.pribeno.utils.remoteconf.config.FloatingWindowConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CRAdapter";
    /**
     * Ordered view-type codes, one per row. A row's index in this list is its adapter position, so
     * each insert or removal is paired with the matching notify call once the list has been handed
     * to the view.
     */
    private List<Integer> itemTypes;
    private NativeHolder firstAd;
    /**
     * Target position for the first ad; 1 puts it right after the header, which is always at
     * position 0.
     */
    private int firstAdIndex = 1;
    private NativeHolder secondAd;
    /**
     * Target position for the second ad. It is used only when the list is longer than this at
     * insertion time; otherwise the ad is appended at the end.
     */
    private int secondAdIndex = 5;
    /**
     * Supplied view that the header row hosts; released in destroy.
     */
    private View headerView;

    public CleanResultAdapter(Context context, View headerView) {
        this.headerView = headerView;
        itemTypes = new ArrayList<>();
        // Code -1 is added first, so it is always at position 0, and onCreateViewHolder treats it
        // specially.
        itemTypes.add(-1); //header
        final AppSettings appSettings = new AppSettings(context);
        // The charge card needs the feature enabled in remote config and not yet switched on by
        // the user.
        if (ConfContainerHolderSingleton.isChargeLockEnabled()) {
            if (!appSettings.isChargeLockEnabled()) {
                itemTypes.add(101); //ChargeCard
            }
        }
        // Each feature card is offered only while its feature is off in settings, so a list built
        // after the user enables it skips the card.
        if (!appSettings.isAutoBoostEnabled()) {
            itemTypes.add(103); //AutoBoostCard
        }
        // The extra card shows only while enabled and not dismissed.
        if (appSettings.isExtraCardEnabled()) {
            if (!appSettings.isExtraCardDismissed()) {
                itemTypes.add(107); //ExtraCard
            }
        }

        if (FloatingWindowConfigure.enableFloatingWindow()) {
            if (!appSettings.isFloatingWindowEnabled()) {
                itemTypes.add(104); //FloatingWindowCard
            }
        }
        if (appSettings.isNotificationCleanerAvailable() && !appSettings.isNotificationCleanerEnabled()) {
            itemTypes.add(105); //Notification Cleaner Card
        }
        // getNativeAd may return an ad at once and may also deliver one later through the
        // listener. Both paths map the ad's type string to a row code and insert it.
        firstAd = NativeModel.getInstance(context, NativeModel.cleanResultNative).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder nativeHolder) {
                firstAd = nativeHolder;
                if (firstAd != null) {
                    // Example: with [-1, 103, 105] the size 3 is > 1, so index is 1 and the ad
                    // lands just after the header. With only [-1] the size 1 is not > 1, so index
                    // is the size, 1, and the ad is appended.
                    int index = itemTypes.size() > firstAdIndex ? firstAdIndex : itemTypes.size();
                    if (firstAd.type.equals("fb")) {
                        // Only the type strings listed here get a row. Any other type string
                        // inserts nothing and so notifies nothing.
                        itemTypes.add(index, 4);
                    } else if (firstAd.type.equals("aan") || firstAd.type.equals("axn")) {
                        itemTypes.add(index, 25);
                    } else if (firstAd.type.equals("admob")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.type.equals("adx")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.type.equals("admob_banner")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.type.equals("adx_banner")) {
                        itemTypes.add(index, 8);
                    } else if (firstAd.type.equals("appnext")) {
                        itemTypes.add(index, 16);
                    } else if (firstAd.type.equals("wemob")) {
                        itemTypes.add(index, 18);
                    } else {
                        return;
                    }
                    // Notified only after a real insert, so the view's row count stays in step
                    // with itemTypes.
                    notifyItemInserted(index);
                }
            }
        });

        // Synchronous path with the same type-to-code mapping. There is no notify because the
        // constructor is still filling the list, and an unknown type string adds nothing.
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
            } else if (firstAd.type.equals("admob_banner")) {
                itemTypes.add(index, 8);
            } else if (firstAd.type.equals("adx_banner")) {
                itemTypes.add(index, 8);
            } else if (firstAd.type.equals("appnext")) {
                itemTypes.add(index, 16);
            } else if (firstAd.type.equals("wemob")) {
                itemTypes.add(index, 18);
            }
        }

        // The app lock card needs at least four lockable apps. With fewer, loading is started, but
        // nothing in this class adds code 102 afterward.
        if (!LockPrefs.getInstance().isLockEnabled()) {
            LockManager lockManager = LockManager.getInstance(context);
            if(lockManager.getLockableApps().size() >= 4){
                itemTypes.add(102);
            } else {
                LockManager.getInstance(context).loadLockableApps();
            }
        }
        itemTypes.add(11); //memory_item_card
        itemTypes.add(100); //CActivity card
        // Registration here is undone in destroy, and both onEvent handlers run on the main
        // thread.
        EventBus.getDefault().register(this);
        itemTypes.add(2); // net info card
        ModuleRegistry.getInstance().start();

        // The second ad uses its own codes (1004, 26, 1008, 17, 19), so onBindViewHolder binds
        // those rows from secondAd rather than firstAd.
        secondAd = NativeModel.getInstance(context, NativeModel.resultNative2).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder nativeHolder) {
                secondAd = nativeHolder;
                if (secondAd != null) {
                    // Example: with [-1, 4, 103, 11, 100, 2] the size 6 is > 5, so the ad goes to
                    // index 5, before the net info card. With [-1, 11, 100, 2] the size 4 is not >
                    // 5, so it is appended at index 4.
                    int index = itemTypes.size() > secondAdIndex ? secondAdIndex : itemTypes.size();
                    if (secondAd.type.equals("fb")) {
                        itemTypes.add(index, 1004);
                    } else if (secondAd.type.equals("aan") || secondAd.type.equals("axn")) {
                        itemTypes.add(index, 26);
                    } else if (secondAd.type.equals("admob")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.type.equals("adx")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.type.equals("admob_banner")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.type.equals("adx_banner")) {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.type.equals("appnext")) {
                        itemTypes.add(index, 17);
                    } else if (secondAd.type.equals("wemob")) {
                        itemTypes.add(index, 19);
                    } else {
                        return;
                    }
                    notifyItemInserted(index);
                }
            }
        });
        // Same mapping as the callback above, again without a notify because the list is still
        // being built.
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
            } else if (secondAd.type.equals("admob_banner")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.type.equals("adx_banner")) {
                itemTypes.add(index, 1008);
            } else if (secondAd.type.equals("appnext")) {
                itemTypes.add(index, 17);
            } else if (secondAd.type.equals("wemob")) {
                itemTypes.add(index, 19);
            }
        }
        // If games are already loaded the game card is added now. Otherwise loading starts, and
        // the GameLoadedEvent handler appends 106 later.
        if (GameModuleLoader.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameModuleLoader.getInstance().loadGames(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header row wraps the supplied headerView. An Android view can have only one parent,
        // so it is detached from any earlier container first; otherwise addView would throw.
        if (viewType == -1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parentViewGroup = (ViewGroup) headerView.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(headerView);
                }
            }
            headerViewHolder.container.addView(headerView);
            return headerViewHolder;
        }
        // Every other code goes straight to the factory, and the holder type it returns must match
        // the cast in onBindViewHolder for that code.
        return CardViewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates with null payloads. The three-argument version never reads payloads and
        // rebinds the whole row.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Each branch casts holder to the type the factory made for that code. A code with no
        // branch here, such as -1 or 107, gets no binding step.
        int viewType = itemTypes.get(position);
        if (viewType == 100) {
            CardBindHelper.bindCoolerCard((BaseCardViewHolder) holder, "clean result");
        } else if (viewType == 101) {
            CardBindHelper.bindChargeCard((BaseCardViewHolder) holder, "clean result", new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View v) {
                    // The row is found by code rather than by the bound position, because earlier
                    // inserts or removals may have shifted it. A result of -1 means it is already
                    // gone, for example after a second click.
                    int index = itemTypes.indexOf(101);
                    if(index != -1){
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 102) {
            // Code 102 rows need an AppLockViewHolder rather than the BaseCardViewHolder used by
            // the other feature cards.
            CardBindHelper.bindAppLockCard((AppLockViewHolder) holder);
        } else if (viewType == 103) {
            CardBindHelper.bindAutoBoostCard((BaseCardViewHolder) holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View v) {
                    StatisticManager.reportEnableAutoBoost(v.getContext(), "clean result");
                    int index = itemTypes.indexOf(103);
                    if(index != -1){
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 105) {
            // Code 105 uses the notification card with no dismiss listener, while 104 below
            // removes its own row on click.
            bindNotificationCard(holder);
        } else if (viewType == 104) {
            bindFloatingWindowCard(holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View v) {
                    int index = itemTypes.indexOf(104);
                    if(index != -1){
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (viewType == 11) {
            CardBindHelper.bindMemoryCard((MemoryViewHolder) holder, "clean result");
        } else if (viewType == 2) {
            CardBindHelper.bindNetInfoCard((NetInfoViewHolder) holder);
        } else if (viewType == 4) {
            // A null ad leaves the row unbound; the row itself stays in the list.
            if (firstAd != null) {
                bindFacebookAd((ListCardViewHolder) holder, firstAd);
            }
        } else if (viewType == 1004) {
            if (secondAd != null) {
                bindFacebookAd((ListCardViewHolder) holder, secondAd);
            }
        } else if (viewType == 8) {
            ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
            // Codes 8 and 1008 show the ad object itself as a view. It is detached from any
            // earlier parent, such as a recycled holder's container, and the container is cleared
            // so it holds only this ad.
            if (firstAd != null && firstAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) firstAd.ad;
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(adView);
                    }
                }
                shortcutViewHolder.adContainer.removeAllViews();
                shortcutViewHolder.adContainer.addView(adView);
            }

        } else if (viewType == 1008) {
            ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
            if (secondAd != null && secondAd.ad instanceof ViewGroup) {
                ViewGroup adView = (ViewGroup) secondAd.ad;
                if (adView != null && adView.getParent() != null) {
                    ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(adView);
                    }
                }
                shortcutViewHolder.adContainer.removeAllViews();
                shortcutViewHolder.adContainer.addView(adView);
            }

        } else if (viewType == 106) {
            CardBindHelper.bindGameCard((PromoCardViewHolder) holder, "clean");
        } else if (viewType == 16) {
            Logger.log(TAG, "onBindViewHolder()...");
            // firstAd is passed through without a null check, unlike the code 4 and 25 branches.
            CardBindHelper.bindAppnextNativeCard(firstAd, holder);
        } else if (viewType == 17) {
            CardBindHelper.bindAppnextNativeCard(secondAd, holder);
        } else if (viewType == 25) {
            // Only a UnifiedNativeAd from the Google Mobile Ads library is bound; any other ad
            // object leaves the row unbound.
            if (firstAd != null && firstAd.ad != null && (firstAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd)) {
                CardBindHelper.bindAdmobUnifiedCard((com.google.android.gms.ads.formats.UnifiedNativeAd) firstAd.ad, holder);
            }
        } else if (viewType == 26) {
            if (secondAd != null && secondAd.ad != null && (secondAd.ad instanceof com.google.android.gms.ads.formats.UnifiedNativeAd)) {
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
     * Releases what the constructor set up: the header reference, the EventBus registration, the
     * ModuleRegistry it started, and both ads. itemTypes is left unchanged.
     */
    public void destroy() {
        headerView = null;
        EventBus.getDefault().unregister(this);
        ModuleRegistry.getInstance().stop();
        if (firstAd != null) {
            firstAd.destroy();
        }
        if (secondAd != null) {
            secondAd.destroy();
        }
    }


    private void bindFacebookAd(ListCardViewHolder listCardViewHolder, NativeHolder nativeHolder) {
        com.facebook.ads.NativeAd nativeAd;
        // Binds only a com.facebook.ads NativeAd that reports itself loaded. Any other ad object,
        // or one not yet loaded, leaves the holder's views as they were.
        if (nativeHolder.ad instanceof com.facebook.ads.NativeAd) {
            nativeAd = (com.facebook.ads.NativeAd) nativeHolder.ad;
        } else {
            nativeAd = null;
        }
        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), listCardViewHolder.iconView);
                listCardViewHolder.mediaView.setNativeAd(nativeAd);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(listCardViewHolder.itemView.getContext(), nativeAd, true);
                // The view replaces the one of an earlier bind of this holder.
                listCardViewHolder.adChoicesContainer.removeAllViews();
                listCardViewHolder.adChoicesContainer.addView(adChoicesView, 0);
                listCardViewHolder.titleView.setText(nativeAd.getAdTitle());
                listCardViewHolder.subtitleView.setText(nativeAd.getAdSubtitle());
                listCardViewHolder.bodyView.setText(nativeAd.getAdBody());
                listCardViewHolder.callToActionView.setText(nativeAd.getAdCallToAction());
                Logger.log(TAG, "nativeHolder.ctr :" + nativeHolder.index);
                // The same highCtr value is both reported and passed to bindNativeAd.
                boolean highCtr = AdUtils.isHighCtr(nativeHolder.index);
                StatisticManager.reportCleanNative(highCtr);
                listCardViewHolder.bindNativeAd(nativeAd, highCtr);
            }
        }

    }

    private void bindNotificationCard(RecyclerView.ViewHolder holder) {
        CardBindHelper.bindNotificationCard((BaseCardViewHolder) holder, "Clean");
    }

    private void bindFloatingWindowCard(RecyclerView.ViewHolder holder, CardBindHelper.OnCardClickListener onCardClickListener) {
        CardBindHelper.bindFloatingWindowCard((BaseCardViewHolder) holder, "Clean", onCardClickListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.log(TAG, "NetworkSpeed :" + event.speed);
        // Only the first row with code 2 gets the event as its payload. With no net info row,
        // nothing is notified.
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, event);
                break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameModuleLoader.GameLoadedEvent event) {
        Logger.log(TAG, "onEvent gameLoaded");
        // The game card goes at the end, and notifyDataSetChanged makes every row rebind, not just
        // the new one.
        itemTypes.add(106); //PromoCardViewHolder
        notifyDataSetChanged();
    }
}
