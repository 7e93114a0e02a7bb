/*
 * Drives the home screen list, where an ordered list of integer view types decides which card each
 * row shows. The list is built once in initTypes and then edited in place as ads load, games load
 * or dismissable cards are tapped away. The constructor reads the launching intent's entry point,
 * builds the types, may insert a native ad row, starts ModuleRegistry, and either adds the game
 * row or asks GameModuleLoader to load games. Row 0 is the dashboard: its first full bind plays a
 * one-time count-up, and later memory, temperature and colour updates reach it as partial payload
 * binds. EventBus events arrive through the @Subscribe methods, registered in initTypes and
 * unregistered, together with stopping ModuleRegistry, in onDestroy.
 */
package com.pribeno.optimizer.ui.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pribeno.optimizer.util.MemoryUsage;
import com.pribeno.optimizer.util.TemperatureUtils;
import com.pribeno.optimizer.app.mod.AppSession;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.GameModuleLoader;
import com.pribeno.optimizer.app.mod.GameModuleLoader.GameLoadedEvent;
import com.pribeno.optimizer.app.mod.ModuleRegistry;
import com.pribeno.optimizer.a.ui.act.CActivity;
import com.pribeno.optimizer.a.ui.act.CJActivity;
import com.pribeno.optimizer.a.ui.act.DBActivity;
import com.pribeno.optimizer.app.ui.v.widgets.ScanDots;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.optimizer.event.ColorChangeEvent;
import com.pribeno.optimizer.event.CpuTemperatureEvent;
import com.pribeno.optimizer.event.NetworkSpeedEvent;
import com.pribeno.optimizer.clean.ui.adp.holder.PromoCardViewHolder;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.ui.card.CardViewHolderFactory;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppLockViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.BaseCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.ListCardViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.NetInfoViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.SpaceViewHolder;
import com.pribeno.lock.app.prefs.LockPrefs;
import com.pribeno.lock.data.apps.manager.LockManager;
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

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * One entry per row, holding its view type, and getItemViewType, getItemCount and every notify
     * call index into it. After construction, each insert or remove here is paired with the
     * matching notify call.
     */
    private List<Integer> itemTypes;
    /**
     * Snapshot read by the full dashboard bind and replaced by updateMemoryInfo.
     */
    private ActivityManager.MemoryInfo memoryInfo;
    /**
     * Written onto the dashboard row's layout height on every dashboard bind, so a recycled row
     * keeps the height given to the constructor.
     */
    private int cardHeight;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Set by the first full dashboard bind; until then CPU temperature events are not forwarded to
     * the dashboard row.
     */
    private boolean memoryCardShown = false;

    /**
     * Ad for the ad row; null until the splash_native model returns one or delivers one to the
     * listener.
     */
    private NativeHolder nativeAdData;
    /**
     * Kept from the dashboard holder so onDestroy can stop it.
     */
    private ScanDots scanDots;
    /**
     * Value of the launching intent's entry_point extra, or null; when non-empty, each dashboard
     * click reports it before opening a screen.
     */
    private String entryPoint;

    public HomeAdapter(Context context, int height, ActivityManager.MemoryInfo memoryInfo, View.OnClickListener listener) {
        this.context = context;
        // The context is cast to Activity to read its intent, so the adapter must be created with
        // an Activity.
        Intent intent = ((Activity) context).getIntent();
        if (intent.hasExtra("entry_point")) {
            entryPoint = intent.getStringExtra("entry_point");
        }

        this.memoryInfo = memoryInfo;

        initTypes();

        cardHeight = height;
        // getNativeAd may hand back an ad at once, which is handled after this call, or later
        // through this listener, which inserts the row and notifies.
        nativeAdData = NativeModel.getInstanceById("splash_native").getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder holder) {
                nativeAdData = holder;
                if (nativeAdData != null) {
                    // adInsertPosition is already 1 here although it is declared further down,
                    // because field initializers run before the constructor body. initTypes always
                    // adds the dashboard, cooler and network rows, and no shown code removes them,
                    // so the list has at least three entries and the ad lands at 1, just below the
                    // dashboard.
                    int index = adInsertPosition;
                    if (itemTypes.size() > adInsertPosition) {
                        index = adInsertPosition;
                    } else {
                        index = itemTypes.size();
                    }
                    // "fb" maps to view type 4, and the four other listed type strings map to 8.
                    // Any other string adds no row and notifies nothing.
                    if (nativeAdData.type.equals("fb")) {
                        itemTypes.add(index, 4);
                    } else if (nativeAdData.type.equals("admob")) {
                        itemTypes.add(index, 8);
                    } else if (nativeAdData.type.equals("adx")) {
                        itemTypes.add(index, 8);
                    } else if (nativeAdData.type.equals("admob_banner")) {
                        itemTypes.add(index, 8);
                    } else if (nativeAdData.type.equals("adx_banner")) {
                        itemTypes.add(index, 8);
                    } else {
                        return;
                    }
                    notifyItemInserted(index);
                }
            }
        });

        // An ad returned synchronously is inserted the same way, but with no notify, because the
        // adapter cannot yet be attached to a list while it is still being constructed.
        if (nativeAdData != null) {
            int index = adInsertPosition;
            if (itemTypes.size() > adInsertPosition) {
                index = adInsertPosition;
            } else {
                index = itemTypes.size();
            }
            if (nativeAdData.type.equals("fb")) {
                itemTypes.add(index, 4);
            } else if (nativeAdData.type.equals("admob")) {
                itemTypes.add(index, 8);
            } else if (nativeAdData.type.equals("adx")) {
                itemTypes.add(index, 8);
            } else if (nativeAdData.type.equals("admob_banner")) {
                itemTypes.add(index, 8);
            } else if (nativeAdData.type.equals("adx_banner")) {
                itemTypes.add(index, 8);
            }
        }

        // Started here and stopped in onDestroy.
        ModuleRegistry.getInstance().start();

        // If games are already loaded, the game row is appended at once; otherwise the
        // GameLoadedEvent handler appends it.
        if (GameModuleLoader.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        } else {
            GameModuleLoader.getInstance().loadGames(context);
        }

        clickListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The factory builds a holder for each view type, and the binds below cast it to the class
        // that type expects; for example, type 0 becomes a SpaceViewHolder.
        return CardViewHolderFactory.createViewHolder(parent, viewType);
    }

    /**
     * Set by the first full dashboard bind so that the count-up and recordBoost run once per
     * adapter.
     */
    private boolean animationPlayed = false;

    /**
     * Kept for the next full bind. Once the first full dashboard bind has started the count-up,
     * the MemoryInfo also goes to position 0 as a payload.
     */
    public void updateMemoryInfo(ActivityManager.MemoryInfo info) {
        memoryInfo = info;
        if (animationPlayed) {
            notifyItemChanged(0, info);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (itemTypes.get(position) == 0) {
            Logger.log("HAdapter", " bindMainDashViewHolder 2");
            bindMainDash((SpaceViewHolder) holder, null, null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read. An empty list, or one whose first item is none of the
        // three handled types, gives a full dashboard bind with both extras null.
        int type = itemTypes.get(position);
        if (type == 0) {
            CpuTemperatureEvent tempInfo=null;
            ActivityManager.MemoryInfo addMemInfo = null;
            if(payloads != null && payloads.size() > 0) {
                if(payloads.get(0) instanceof ActivityManager.MemoryInfo) {
                    Logger.log("HAdapter", "bind meminfo");
                    addMemInfo = (ActivityManager.MemoryInfo) payloads.get(0);
                } else if(payloads.get(0) instanceof CpuTemperatureEvent) {
                    Logger.log("HAdapter", "bind temp");
                    tempInfo = (CpuTemperatureEvent) payloads.get(0);
                } else if(payloads.get(0) instanceof ColorChangeEvent) {
                    Logger.log("HAdapter", "bind color change");
                    // A colour change only redraws the gauge and returns, skipping the rest of the
                    // bind, including the click listeners.
                    updateMainDashColor((SpaceViewHolder) holder, (ColorChangeEvent) payloads.get(0));
                    return;
                }
            }
            bindMainDash((SpaceViewHolder) holder, addMemInfo, tempInfo);
        } else if (type == 100) {
            CardBindHelper.bindCoolerCard((BaseCardViewHolder) holder, "Home Card");
        } else if (type == 101) {
            CardBindHelper.bindChargeCard((BaseCardViewHolder) holder, "Home Card", new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View view) {
                    // The row is looked up by type at click time because earlier inserts or
                    // removals may have shifted it since this bind; -1 means it is already gone.
                    int pos = itemTypes.indexOf(101);
                    if (pos != -1) {
                        itemTypes.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
            });
        } else if (type == 102) {
            CardBindHelper.bindAppLockCard((AppLockViewHolder) holder);
        } else if (type == 103) {
            CardBindHelper.bindAutoBoostCard((BaseCardViewHolder) holder, new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View view) {
                    // Reports the enable before removing the card in the same way as the charge
                    // card.
                    StatisticManager.reportEnableAutoBoost(view.getContext(), "Home Card");
                    int pos = itemTypes.indexOf(103);
                    if (pos != -1) {
                        itemTypes.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
            });
        } else if (type == 105) {
            CardBindHelper.bindNotificationCard((BaseCardViewHolder) holder, "Home Card");
        } else if (type == 104) {
            CardBindHelper.bindFloatingWindowCard((BaseCardViewHolder) holder, "Home Card", new CardBindHelper.OnCardClickListener() {
                @Override
                public void onCardClick(View view) {
                    int pos = itemTypes.indexOf(104);
                    if (pos != -1) {
                        itemTypes.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
            });
        } else if (type == 2) {
            CardBindHelper.bindNetInfoCard((NetInfoViewHolder) holder);
        } else if (type == 4) {
            // Type 4 rows are added only for "fb" ads; binding is skipped while no ad is held.
            if (nativeAdData != null) {
                bindNativeAd((ListCardViewHolder) holder, nativeAdData);
            }
        } else if (type == 106) {
            CardBindHelper.bindGameCard((PromoCardViewHolder) holder, "Home Card");
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Applies the event's usage and max straight to the gauge; reached only through a
     * ColorChangeEvent payload.
     */
    private void updateMainDashColor(SpaceViewHolder holder, ColorChangeEvent event) {
        Logger.log("HAdapter", "updateMainDashColor ..." + event.usage);
        holder.gaugeView.setGauge(event.usage, event.max);
    }
    /**
     * Runs in one of three modes chosen by its arguments. A MemoryInfo payload refreshes the
     * percentage and status, a temperature payload shows the temperature, and with both null the
     * full bind fills everything from the stored memoryInfo and BoostManager. Example: usage of 63
     * on the first full bind puts 63 in memoryText, sets the status that needsBoost picks for 63,
     * and counts percentText from 0 to 63 over two seconds.
     */
    private void bindMainDash(final SpaceViewHolder holder, ActivityManager.MemoryInfo info, final CpuTemperatureEvent tempInfo) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = cardHeight;
        holder.itemView.setLayoutParams(layoutParams);

        final Context context = holder.itemView.getContext();
        AppSettings settings = new AppSettings(context);
        // Hide the temperature within 30 minutes of the last boost
        if (System.currentTimeMillis() - settings.getLastBoostTime() < 1800000L) {
            holder.temperatureText.setVisibility(View.INVISIBLE);
        }
        if (holder.scanDots != null) {
            scanDots = holder.scanDots;
        }
        if (info != null) {
            int percent = MemoryUsage.usagePercent(info);
            holder.memoryText.setText(context.getString(2131689717, percent));
            // needsBoost picks both the status text and its left icon from the same percentage.
            boolean needBoost = BoostManager.getInstance().needsBoost(percent);
            holder.statusText.setText(context.getString(needBoost ? 2131689671 : 2131689672));
            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(needBoost ? 2131558424 : 2131558462, 0, 0, 0);
        } else if(tempInfo != null) {
            Logger.log("HAdapter", "temp:" + AppSession.getInstance().getCpuTemperature());
            holder.temperatureText.setVisibility(View.VISIBLE);
            // Uses AppSession's current reading rather than the event's own value, and makes the
            // view visible again even if the 30-minute check above hid it.
            holder.temperatureText.setText(TemperatureUtils.formatTemperature(context, AppSession.getInstance().getCpuTemperature(), false));
        } else {
            // Full path: everything comes from the stored memoryInfo, so a value passed to
            // updateMemoryInfo shows up here on the next full bind.
            int percent = MemoryUsage.usagePercent(memoryInfo);
            boolean needBoost = BoostManager.getInstance().needsBoost(percent);
            holder.statusText.setText(context.getString(needBoost ? 2131689671 : 2131689672));
            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(needBoost ? 2131558424 : 2131558462, 0, 0, 0);

            holder.memoryText.setText(context.getString(2131689717, percent));

            // The gauge takes BoostManager's progress and max, not the memory percentage.
            int progress = BoostManager.getInstance().getProgress();
            int max = BoostManager.getInstance().getMax();
            holder.gaugeView.setGauge(progress, max);

            memoryCardShown = true;

            // Only the first full bind animates; later full binds leave percentText as it is.
            if (!animationPlayed) {
                // Animate the percentage text
                ValueAnimator animator = ValueAnimator.ofInt(0, percent);
                animator.setDuration(2000);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int percent = (int) animation.getAnimatedValue();
                        // Values above 100 are not shown; the text keeps the last value at or
                        // below 100.
                        if (percent <= 100) {
                            holder.percentText.setText(String.valueOf(percent));
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the count-up ends, the status text is revealed and the zoom views
                        // animate.
                        if (holder.statusText != null) {
                            holder.statusText.setVisibility(View.VISIBLE);
                        }
                        YoYo.with(Techniques.ZoomIn).duration(600).playOn(holder.zoomInView);
                        YoYo.with(Techniques.ZoomOut).duration(600).playOn(holder.zoomOutView);
                        // Display the memory usage status text
                        YoYo.with(Techniques.StandUp).duration(1000).playOn(holder.statusText);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
                // Set right after start, so a rebind during the two seconds does not start a
                // second count-up.
                animationPlayed = true;
                BoostManager.getInstance().recordBoost(percent);
            }
        }
        // Listeners are reassigned on every bind, in all three modes, so a recycled holder always
        // opens these screens and reports the current entryPoint.
        holder.cleanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    StatisticManager.reportBackHomeEnter(v.getContext(), entryPoint);
                }
                Intent it = new Intent(v.getContext(), CJActivity.class);
                it.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(it);
            }
        });
        holder.boostCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    StatisticManager.reportBackHomeEnter(v.getContext(), entryPoint);
                }
                Intent it = new Intent(v.getContext(), DBActivity.class);
                it.putExtra("entry_point", "HomeEntry");
                v.getContext().startActivity(it);
            }
        });
        holder.coolerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    StatisticManager.reportBackHomeEnter(v.getContext(), entryPoint);
                }
                Intent it = new Intent(v.getContext(), CActivity.class);
                it.putExtra("entry_point", "HomeEntry");
                // With SINGLE_TOP, if this screen is already on top, the intent goes to its
                // onNewIntent instead of starting another instance.
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                v.getContext().startActivity(it);
            }
        });
        // Both buttons go to the listener passed to the constructor.
        holder.actionButtonOne.setOnClickListener(clickListener);
        holder.actionButtonTwo.setOnClickListener(clickListener);

        // Opens the same screen as the boost card, but the entry_point extra is NewBigDash instead
        // of HomeEntry.
        holder.gaugeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entryPoint)) {
                    StatisticManager.reportBackHomeEnter(v.getContext(), entryPoint);
                }
                Intent it = new Intent(v.getContext(), DBActivity.class);
                it.putExtra("entry_point", "NewBigDash");
                v.getContext().startActivity(it);
            }
        });
    }

    /**
     * 0 means not yet read; the CPU temperature handler fills it from remote config or falls back
     * to 50.
     */
    private int temperatureThreshold = 0;

    /**
     * The order of the adds is the row order: the dashboard first, then each prompt card whose
     * feature is offered but not turned on, then the cooler and network rows last. If auto boost
     * is off and no other prompt applies, the list is 0, 103, 100, 2.
     */
    private void initTypes() {
        itemTypes = new ArrayList<>();
        itemTypes.add(0); // Main Dashboard
        AppSettings settings = new AppSettings(context);
        // The charge card shows if either charge feature is switched on remotely but not in the
        // user's settings.
        if ((ConfContainerHolderSingleton.isChargeLockEnabled() && !settings.isChargeLockEnabled())
                || (ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !settings.isChargeMonitorEnabled())) {
            itemTypes.add(101);
        }
        if (!settings.isAutoBoostEnabled()) {
            itemTypes.add(103);
        }
        if (settings.isExtraCardEnabled() && !settings.isExtraCardDismissed()) {
            itemTypes.add(107);
        }
        if (settings.isNotificationCleanerAvailable() && !settings.isNotificationCleanerEnabled()) {
            itemTypes.add(105);
        }
        if (FloatingWindowConfigure.enableFloatingWindow() && !settings.isFloatingWindowEnabled()) {
            itemTypes.add(104);
        }
        if (!LockPrefs.getInstance().isLockEnabled()) {
            // The app-lock card needs at least four lockable apps; with fewer, the apps are loaded
            // now and no card is added in this pass.
            if (LockManager.getInstance(context).getLockableApps().size() >= 4) {
                itemTypes.add(102);
            } else {
                LockManager.getInstance(context).loadLockableApps();
            }
        }
        itemTypes.add(100);
        // Registration happens while the types are built, before the constructor calls loadGames,
        // so a GameLoadedEvent that follows reaches this adapter.
        EventBus.getDefault().register(this);
        itemTypes.add(2); // Network Info card
    }

    /**
     * Rebinds every row; the dashboard gets empty payloads and so takes the full bind path.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Row index where the ad is inserted, directly below the dashboard.
     */
    private int adInsertPosition = 1;

    /**
     * The owner must call this when finished, otherwise EventBus keeps holding this adapter and,
     * through it, the activity context.
     */
    public void onDestroy() {
        Logger.log("HAdapter", "onDestroy");
        EventBus.getDefault().unregister(this);
        ModuleRegistry.getInstance().stop();
        if (scanDots != null) {
            scanDots.stop();
            scanDots = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        // Sends the speed event as a payload to the first network row; the type 2 bind redraws
        // through bindNetInfoCard, which does not take the payload.
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 2) {
                notifyItemChanged(i, event);
                break;
            }
        }
    }

    /**
     * Nothing is bound unless adHolder.ad is a Facebook NativeAd whose isAdLoaded() is true.
     * Otherwise the row stays as inflated.
     */
    private void bindNativeAd(ListCardViewHolder holder, NativeHolder adHolder) {
        com.facebook.ads.NativeAd ad = null;
        if (adHolder.ad instanceof com.facebook.ads.NativeAd) {
            ad = (com.facebook.ads.NativeAd) adHolder.ad;
        }

        if (ad != null && ad.isAdLoaded()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.iconView);
            holder.mediaView.setNativeAd(ad);
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(holder.itemView.getContext(), ad, true);

            // Cleared first so that rebinding a recycled row does not stack a second AdChoices
            // view.
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(adChoicesView, 0);
            holder.titleView.setText(ad.getAdTitle());
            holder.subtitleView.setText(ad.getAdSubtitle());
            holder.bodyView.setText(ad.getAdBody());
            holder.callToActionView.setText(ad.getAdCallToAction());

            Logger.log("HAdapter", "nativeHolder.ctr :" + adHolder.index);
            // The same isHighCtr value is both reported and passed to bindNativeAd.
            boolean isHighCtr = AdUtils.isHighCtr(adHolder.index);
            StatisticManager.reportCoolerNative(isHighCtr);
            holder.bindNativeAd(ad, isHighCtr);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent tempInfo) {
        Logger.log("HAdapter", "OnGetCpuTemperature : " + tempInfo.temperature);
        // The remote threshold is read only while the field is still 0. Example: a
        // cpu_cooler_condition of 45.9 becomes 45; with no container, or a value of 0, the
        // fallback 50 is stored, and the config is not read again.
        if (temperatureThreshold == 0) {
            com.google.android.gms.tagmanager.ContainerHolder containerHolder = ConfContainerHolderSingleton.getContainerHolder();
            com.google.android.gms.tagmanager.Container container = null;
            if (containerHolder != null) {
                container = containerHolder.getContainer();
            }
            if (container != null)
                temperatureThreshold = (int) container.getDouble("cpu_cooler_condition");
        }
        temperatureThreshold = temperatureThreshold == 0 ? 50 : temperatureThreshold;

        Logger.log("HAdapter", "temperatureAlert : " + temperatureThreshold);
        // Forwards to the dashboard only when the last boost is over 30 minutes old, the reading
        // is strictly above the threshold (51 passes 50, 50 does not), and the dashboard has had a
        // full bind.
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == 0) {
                AppSettings settings = new AppSettings(context);
                if (System.currentTimeMillis() - settings.getLastBoostTime() > 1800000L && tempInfo.temperature > temperatureThreshold && memoryCardShown) {
                    notifyItemChanged(i, tempInfo);
                }
                break;
            }
        }
    }

    /**
     * Not an EventBus subscriber, so callers invoke it directly. new Handler() binds to the
     * calling thread's Looper, so it must be called on a thread that has one; the notify runs on a
     * later pass of that loop, not inside the caller.
     */
    public void onColorChanged(final ColorChangeEvent event) {
        Logger.log("HAdapter", "onChangeColor" + event.usage);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < itemTypes.size(); i++) {
                    if (itemTypes.get(i) == 0) {
                        notifyItemChanged(i, event);
                        break;
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameLoadedEvent event) {
        Logger.log("HAdapter", "onEvent gameLoaded");
        // Appends the game row after all existing rows, then rebinds the whole list.
        itemTypes.add(106);
        notifyDataSetChanged();
    }
}
