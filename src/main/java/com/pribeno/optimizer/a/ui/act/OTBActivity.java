/*
 * Runs a full-screen quick-boost screen. After an opening icon scale-in, it loops a bounce
 * animation and a scan-sweep animation while MemoryInfoProvider scans running apps and kills the
 * selected ones, reporting each step as messages to MessageHandler. The handler collects apps into
 * runningApps, sums the selected apps' memory into totalSize when the scan ends, and sets
 * boostFinished. A delayed message sent from onCreate sets minDurationReached. tryShowAd waits for
 * both flags, fetches a native ad from NativeModel, binds it into adContainer by holder type, and
 * then calls showResult, which stops the loops, reveals the result panel and writes the freed
 * size. The finished flag, set in finish(), makes late messages and animation callbacks do
 * nothing.
 */
package com.pribeno.optimizer.a.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.pribeno.optimizer.R;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.app.mod.mm.AppKiller.MemoryInfoProvider;
import com.pribeno.optimizer.app.ui.dialog.DisableDialog;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.clean.ui.v.card.holder.AdmobUnifiedViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppnextViewHolder;
import com.pribeno.optimizer.app.ui.v.widgets.AspectRatioImageView;
import com.pribeno.optimizer.app.ui.v.widgets.StarCircleView;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.config.AutoBoostConfigure;
import com.wemob.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

public class OTBActivity extends BActivity {
    // Receives scan and boost progress messages; 1000 marks the minimum boost duration.
    private static final class MessageHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while the 6000 ms message is still
         * queued; once get() returns null, handleMessage ignores everything.
         */
        private WeakReference<OTBActivity> activityRef;

        public MessageHandler(OTBActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            OTBActivity activity = this.activityRef.get();
            // Messages that arrive after finish() are dropped, so a late boost result cannot start
            // ad loading or the reveal on a closing screen.
            if (activity != null && !activity.finished) {
                switch (msg.what) {
                    case MemoryInfoProvider.MSG_SCAN_STARTED:
                        Logger.log("OTBActivity", "MSG_ON_GET_STARTED");
                        activity.onScanStarted();
                        return;
                    case MemoryInfoProvider.MSG_SCAN_APP:
                        Logger.log("OTBActivity", "MSG_ON_GET_APP");
                        // The handler processes messages in queue order, so every app posted
                        // before MSG_SCAN_FINISHED is already in the list when onScanFinished sums
                        // it.
                        activity.addRunningApp((RunningAppInfo) msg.obj);
                        return;
                    case MemoryInfoProvider.MSG_SCAN_FINISHED:
                        Logger.log("OTBActivity", "MSG_ON_GET_FINISHED");
                        activity.onScanFinished();
                        return;
                    case MemoryInfoProvider.MSG_BOOST_STARTED:
                        Logger.log("OTBActivity", "MSG_ON_BOOST_START");
                        activity.onBoostStarted();
                        return;
                    case MemoryInfoProvider.MSG_BOOST_PROGRESS:
                        Logger.log("OTBActivity", "MSG_ON_BOOST_IN_PROGRESS");
                        return;
                    case MemoryInfoProvider.MSG_BOOST_FINISHED:
                        Logger.log("OTBActivity", "MSG_ON_BOOST_FINISHED");
                        // Each flag setter calls tryShowAd, and only the second one gets past its
                        // check. Example: the boost finishes at 2 s and tryShowAd returns early;
                        // at 6 s the 1000 message sets the other flag and the result appears.
                        activity.boostFinished = true;
                        activity.tryShowAd();
                        return;
                    case 1000:
                        Logger.log("OTBActivity", "MSG_MIN_BOOST_DURATION");
                        activity.minDurationReached = true;
                        activity.tryShowAd();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private RelativeLayout adContainer;
    /**
     * Holder returned or delivered by NativeModel; onDestroy destroys it.
     */
    private NativeHolder adHolder;
    /**
     * First holds the looping bob; showResult cancels it and replaces it with the one-shot fly-up.
     */
    private ObjectAnimator bounceAnimator;
    private boolean boostFinished;
    private ImageView boostIcon;
    private String entryPoint;
    /**
     * Set in finish() and checked by the handler, the opening animation's end callback and
     * showResult, so no new work starts after closing.
     */
    private boolean finished;
    private MessageHandler handler;
    private LayoutInflater inflater;
    private RelativeLayout iconContainer;
    private UnifiedNativeAd nativeAd;
    private boolean minDurationReached;
    private View revealView;
    /**
     * Filled one entry per MSG_SCAN_APP message, and the same list object is handed to
     * killSelectedApps.
     */
    private List<RunningAppInfo> runningApps;
    private View rootView;
    private int screenHeight;
    private int screenWidth;
    private StarCircleView starCircleView;
    private TextView statusText;
    private ValueAnimator scanAnimator;
    /**
     * Sum of memorySize over selected apps; showResult multiplies it by 1024 before formatting.
     */
    private int totalSize;
    private View translucentBgView;

    /**
     * Applies one scale value to both the icon and its container, so the two grow and settle
     * together.
     */
    private class IconScaleListener implements ValueAnimator.AnimatorUpdateListener {
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = ((Float) animation.getAnimatedValue()).floatValue();
            Logger.log("OTBActivity", "onAnimationUpdate:" + scale);
            OTBActivity.this.boostIcon.setScaleX(scale);
            OTBActivity.this.boostIcon.setScaleY(scale);
            OTBActivity.this.iconContainer.setScaleX(scale);
            OTBActivity.this.iconContainer.setScaleY(scale);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(2131427348);
        this.inflater = LayoutInflater.from(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.rootView = findViewById(android.R.id.content);
        // The pre-draw callback runs once the views are measured, so the later code can read
        // starCircleView's measured height instead of 0. The listener removes itself first so the
        // animation does not restart on every frame.
        this.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                OTBActivity.this.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                OTBActivity.this.startIconAnimation();
                return true;
            }
        });
        this.adContainer = findViewById(2131296292);
        this.statusText = findViewById(R.id.message);
        this.translucentBgView = findViewById(2131296829);
        this.boostIcon = findViewById(2131296361);
        this.iconContainer = findViewById(2131296364);
        this.revealView = findViewById(2131296358);
        this.revealView.setVisibility(View.INVISIBLE);
        // A click listener makes the reveal view consume taps, so taps on the result panel do not
        // reach the views behind it.
        this.revealView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        this.starCircleView = findViewById(2131296363);
        this.starCircleView.setVisibility(View.INVISIBLE);
        // The ad request starts now, so an ad may be ready when tryShowAd asks for it at least
        // 6000 ms later.
        NativeModel.getInstance(this, NativeModel.fastBoostNative).loadAdWithSizeAndFlag(this, LocalRegionChecker.isTargetRegion(this), AdSize.MEDIUM_RECTANGLE);
        this.handler = new MessageHandler(this);
        // Message 1000, delivered after 6000 ms, sets minDurationReached, so the result never
        // shows sooner than 6 s after creation, however fast the boost is.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1000), 6000);
        this.minDurationReached = false;
        this.boostFinished = false;
        this.finished = false;
        // The list is created only when it is null.
        if (this.runningApps == null) {
            this.runningApps = new ArrayList<>();
        }
        AppSettings appSettings = new AppSettings(LitePalApplication.getContext());
        appSettings.recordFastBoostLaunch();
        BoostManager.getInstance().onFastBoost();
        Intent intent = getIntent();
        // A launch without an entry_point extra counts as a "Shortcut" launch.
        if (intent == null || !intent.hasExtra("entry_point")) {
            this.entryPoint = "Shortcut";
            StatisticManager.reportEnableAutoBoost(this, this.entryPoint);
            if (appSettings.isAutoBoostPending()) {
                // Postpone the next automatic boost by half an interval.
                StatisticManager.reportAutoBoostEvent("FBA Postpone");
                // Example: with an interval of 3,600,000 ms, the last auto-boost time becomes now
                // minus 1,800,000 ms, and the pending flag is cleared.
                appSettings.setLastAutoBoostTime(System.currentTimeMillis() - (AutoBoostConfigure.getCurrentConfigure().interval / 2));
                appSettings.setAutoBoostPending(false);
            }
        } else {
            this.entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportEnableAutoBoost(this, this.entryPoint);
        }
        // Shortcut launches hide the menu view. Every other entry point gets a popup in which one
        // item opens the disable dialog.
        if (this.entryPoint.equals("Shortcut")) {
            findViewById(2131296383).setVisibility(View.INVISIBLE);
        } else {
            findViewById(2131296383).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(OTBActivity.this, v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == 2131296283) {
                                OTBActivity.this.showDisableDialog();
                            }
                            return false;
                        }
                    });
                    popup.inflate(2131492868);
                    popup.show();
                }
            });
        }
        // The close button finishes the screen unless it is already finishing.
        findViewById(2131296421).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!OTBActivity.this.isFinishing()) {
                    OTBActivity.this.finish();
                }
            }
        });
    }

    private void showDisableDialog() {
        // The dialog is shown only while the activity is not finishing, because a fragment
        // transaction on a closing activity is not wanted.
        if (!isFinishing()) {
            DisableDialog.newInstance().show(getSupportFragmentManager(), "disable_dialog");
        }
    }

    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        // The flag is set after super.finish(), and from then on the handler, the opening
        // animation's end callback and showResult do nothing.
        this.finished = true;
        Logger.log("OTBActivity", "finish() ........................");
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases NativeModel's fast-boost slot and the ad holder. The animators must also be
        // cancelled here, because both loops repeat forever and would keep running otherwise.
        NativeModel.release(this, NativeModel.fastBoostNative);
        if (this.adHolder != null) {
            this.adHolder.destroy();
        }
        if (this.scanAnimator != null) {
            this.scanAnimator.cancel();
        }
        if (this.bounceAnimator != null) {
            this.bounceAnimator.cancel();
        }
    }

    private void startIconAnimation() {
        // Scales from 0.6 up to 1.15 and back to 1.0 over 400 ms with deceleration, so the icon
        // overshoots and then settles.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.6f, 1.15f, 1.0f);
        scaleAnimator.addUpdateListener(new IconScaleListener());
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // A screen closed during the first 400 ms starts no loop.
                if (!OTBActivity.this.finished) {
                    OTBActivity.this.startLoadingAnimations();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.setDuration(400);
        scaleAnimator.start();
    }

    private void startLoadingAnimations() {
        // The icon bobs 20 px down and back every 1000 ms; the infinite repeat loops until
        // showResult or onDestroy cancels it.
        this.bounceAnimator = ObjectAnimator.ofFloat(this.boostIcon, View.TRANSLATION_Y, 0.0f, 20.0f, 0.0f);
        this.bounceAnimator.setDuration(1000);
        this.bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.bounceAnimator.start();
        LinearInterpolator interpolator = new LinearInterpolator();
        // The star view becomes visible only when the loops start; onCreate hides it.
        this.starCircleView.setVisibility(View.VISIBLE);
        // The scan sweep runs from 0 to the star view's measured height every 600 ms, forever; it
        // is cancelled in showResult or onDestroy.
        this.scanAnimator = ValueAnimator.ofFloat(0.0f, (float) this.starCircleView.getMeasuredHeight());
        this.scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float sweepHeight = ((Float) animation.getAnimatedValue()).floatValue();
                OTBActivity.this.starCircleView.setScanRange(0.0f, sweepHeight);
            }
        });
        this.scanAnimator.setInterpolator(interpolator);
        this.scanAnimator.setDuration(600);
        this.scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.scanAnimator.start();
        // The query starts last, so both animators are assigned before any scan or boost message
        // can lead to showResult, which uses them.
        MemoryInfoProvider.startQuery(this.handler);
    }

    private void onScanStarted() {
    }

    private void onBoostStarted() {
    }

    /**
     * Sums memorySize over apps whose selected flag is set. Apps are then passed to killSelectedApps on the same handler.
     */
    private void onScanFinished() {
        // Resetting to 0 first keeps a repeated finish message from counting the same apps twice.
        this.totalSize = 0;
        for (RunningAppInfo app : this.runningApps) {
            if (app.selected) {
                this.totalSize += app.memorySize;
            }
        }
        MemoryInfoProvider.killSelectedApps(this.runningApps, this.handler);
    }

    private void addRunningApp(RunningAppInfo app) {
        // Apps are appended as they arrive, with no check for duplicates.
        this.runningApps.add(app);
    }

    // Runs only once both the minimum duration has passed and the boost has finished.
    private void tryShowAd() {
        if (this.minDurationReached && this.boostFinished) {
            StatisticManager.reportShowFastBoostResult(this, this.entryPoint);
            this.translucentBgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.log("OTBActivity", "click translucentBgView!");
                    OTBActivity.this.finish();
                }
            });
            // The returned holder is bound right away below. The listener handles a holder
            // delivered through the callback: it replaces the container's content but does not
            // call showResult itself.
            this.adHolder = NativeModel.getInstance(this, NativeModel.fastBoostNative).getNativeAd(new NativeModel.NativeListener() {
                public void onNativeAdLoaded(NativeHolder holder) {
                    OTBActivity.this.adHolder = holder;
                    if (OTBActivity.this.adHolder != null && !OTBActivity.this.isFinishing()) {
                        // The native card layout is the default view. The fb and wemob branches
                        // fill it, the other types swap in a view of their own, and an unknown
                        // type keeps the unfilled layout.
                        View adView = OTBActivity.this.inflater.inflate(2131427418, OTBActivity.this.adContainer, false);
                        if (OTBActivity.this.adHolder.type.equals("fb")) {
                            OTBActivity.this.bindFacebookCard(adView, OTBActivity.this.adHolder);
                        } else if (OTBActivity.this.adHolder.type.equals("aan") || OTBActivity.this.adHolder.type.equals("axn")) {
                            // nativeAd changes only when the holder carries a UnifiedNativeAd;
                            // otherwise the earlier value, possibly null, is used.
                            if (!(OTBActivity.this.adHolder.ad == null || !(OTBActivity.this.adHolder.ad instanceof UnifiedNativeAd))) {
                                OTBActivity.this.nativeAd = (UnifiedNativeAd) OTBActivity.this.adHolder.ad;
                            }
                            adView = CardBindHelper.bindAdmobUnifiedCard(OTBActivity.this.nativeAd, new AdmobUnifiedViewHolder(OTBActivity.this.inflater.inflate(2131427388, null)));
                        } else if (OTBActivity.this.adHolder.type.equals("admob") || OTBActivity.this.adHolder.type.equals("adx")) {
                            // For admob and adx types, holder.ad is itself the view to show.
                            adView = (View) OTBActivity.this.adHolder.ad;
                        } else if (OTBActivity.this.adHolder.type.equals("admob_banner") || OTBActivity.this.adHolder.type.equals("adx_banner")) {
                            adView = (View) OTBActivity.this.adHolder.ad;
                        } else if (OTBActivity.this.adHolder.type.equals("appnext")) {
                            adView = CardBindHelper.bindAppnextNativeCard(OTBActivity.this.adHolder, new AppnextViewHolder(OTBActivity.this.inflater.inflate(2131427403, null)));
                        } else if (OTBActivity.this.adHolder.type.equals("wemob")) {
                            adView = OTBActivity.this.bindWemobNativeCard(OTBActivity.this.adHolder, adView);
                        }
                        OTBActivity.this.adContainer.removeAllViews();
                        OTBActivity.this.adContainer.addView(adView);
                        Logger.log("OTBActivity", "fb ad loaded!");
                    }
                }
            });
            // With no ad ready, or while closing, the result is shown at once and no ad card is
            // added.
            if (this.adHolder == null || isFinishing()) {
                showResult();
                return;
            }
            // Same type dispatch as in the listener above, applied to the holder returned
            // synchronously.
            View adView = this.inflater.inflate(2131427418, this.adContainer, false);
            if (this.adHolder.type.equals("fb")) {
                bindFacebookCard(adView, this.adHolder);
            } else if (this.adHolder.type.equals("aan") || this.adHolder.type.equals("axn")) {
                // nativeAd changes only when the holder carries a UnifiedNativeAd; otherwise the
                // earlier value, possibly null, is used.
                if (!(this.adHolder.ad == null || !(this.adHolder.ad instanceof UnifiedNativeAd))) {
                    this.nativeAd = (UnifiedNativeAd) this.adHolder.ad;
                }
                adView = CardBindHelper.bindAdmobUnifiedCard(this.nativeAd, new AdmobUnifiedViewHolder(this.inflater.inflate(2131427388, null)));
            } else if (this.adHolder.type.equals("admob") || this.adHolder.type.equals("adx")) {
                adView = (View) this.adHolder.ad;
            } else if (this.adHolder.type.equals("admob_banner") || this.adHolder.type.equals("adx_banner")) {
                adView = (View) this.adHolder.ad;
            } else if (this.adHolder.type.equals("appnext")) {
                adView = CardBindHelper.bindAppnextNativeCard(this.adHolder, new AppnextViewHolder(this.inflater.inflate(2131427403, null)));
            } else if (this.adHolder.type.equals("wemob")) {
                adView = bindWemobNativeCard(this.adHolder, adView);
            }
            this.adContainer.removeAllViews();
            // Show the result once the ad card has been laid out.
            this.adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    OTBActivity.this.adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    OTBActivity.this.showResult();
                }
            });
            this.adContainer.addView(adView);
            Logger.log("OTBActivity", "fb ad loaded!");
        }
    }

    private View bindWemobNativeCard(NativeHolder holder, View view) {
        Logger.log("OTBActivity", "bindWemobNativeCard()...");
        AspectRatioImageView coverImage = view.findViewById(2131296448);
        ImageView iconImage = view.findViewById(R.id.icon);
        TextView titleText = view.findViewById(R.id.title);
        AppCompatButton callToActionButton = view.findViewById(2131296271);
        TextView bodyText = view.findViewById(2131296471);
        NativeAd ad = null;
        // Only a holder whose ad is a wemob NativeAd is bound; otherwise the view is returned
        // unchanged.
        if (holder != null && holder.ad instanceof NativeAd) {
            ad = (NativeAd) holder.ad;
        }
        if (ad != null) {
            Logger.log("OTBActivity", "bindAd... show native");
            view.setVisibility(View.VISIBLE);
            titleText.setText(ad.getAdTitle());
            bodyText.setText(ad.getAdBody());
            callToActionButton.setText(2131689584);
            coverImage.setVisibility(View.VISIBLE);
            // A failure in Glide or Uri parsing leaves the card with its text but without images.
            try {
                Glide.with(this).load(Uri.parse(ad.getCoverUrl())).into(coverImage);
                Glide.with(this).load(Uri.parse(ad.getIconUrl())).into(iconImage);
            } catch (Exception error) {
                // Image loading failures leave the card without images.
            }
            // For a high-CTR holder index, the whole card is registered with five clickable child
            // views, including the cover image; otherwise only the call-to-action button responds.
            if (!AdUtils.isHighCtr(holder.index) || view == null) {
                ad.registerViewForInteraction(callToActionButton);
            } else {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleText);
                clickableViews.add(coverImage);
                clickableViews.add(iconImage);
                clickableViews.add(bodyText);
                clickableViews.add(callToActionButton);
                ad.registerViewForInteraction(view, clickableViews);
            }
        }
        return view;
    }

    private void showResult() {
        // Skipped after finish(), because animating views of a closing screen serves no purpose.
        if (!this.finished) {
            Animator animator;
            try {
                // Stops the infinite scan sweep before the reveal covers it.
                this.scanAnimator.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Circular reveal from the icon area at the bottom center.
                    int cx = this.revealView.getMeasuredWidth();
                    int cy = this.revealView.getMeasuredHeight();
                    int margin_button = this.iconContainer.getMeasuredHeight();
                    // Example: with revealView at 1080×1920 and iconContainer at 300 px high, the
                    // circle is centered at (540, 1770) and grows from radius 150 to radius 1920,
                    // enough to cover the view.
                    animator = ViewAnimationUtils.createCircularReveal(this.revealView, cx / 2, cy - (margin_button / 2), (float) (margin_button / 2), (float) Math.max(cx, cy));
                } else {
                    // Before Lollipop, circular reveal is unavailable, so the panel fades in
                    // instead.
                    animator = ObjectAnimator.ofFloat(this.revealView, View.ALPHA, 0.0f, 1.0f);
                }
                animator.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                        OTBActivity.this.revealView.setPivotX(0.0f);
                        // The view is made visible when the animation starts, after the 60 ms
                        // delay, so it is not shown before it begins to grow.
                        OTBActivity.this.revealView.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationEnd(Animator animation) {
                    }

                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(400);
                animator.setStartDelay(60);
                animator.start();
                if (this.bounceAnimator.isRunning()) {
                    this.bounceAnimator.cancel();
                }
                // Replaces the bob with a one-shot move of the icon up by the full screen height
                // in 400 ms, which carries it off screen.
                this.bounceAnimator = ObjectAnimator.ofFloat(this.boostIcon, View.TRANSLATION_Y, 0.0f, (float) (-this.screenHeight));
                this.bounceAnimator.setInterpolator(new AccelerateInterpolator());
                this.bounceAnimator.setDuration(400);
                this.bounceAnimator.start();
                this.iconContainer.setVisibility(View.INVISIBLE);
                // Multiplying by 1024L makes the product a long. Example: totalSize 3,000,000
                // gives 3,072,000,000, which is above the int maximum.
                showSavedSize(this.totalSize * 1024L);
            } catch (Exception error) {
            }
        }
    }

    private void showSavedSize(long savedSize) {
        // Joins the first two strings from formatBytesParts into one span in the number style,
        // then appends a string resource in the second style.
        String[] parts = FormatUtils.formatBytesParts(savedSize);
        TextAppearanceSpan numberStyle = new TextAppearanceSpan(this, 2131755231);
        TextAppearanceSpan unitStyle = new TextAppearanceSpan(this, 2131755230);
        SpannableStringBuilder span = new SpannableStringBuilder();
        // startPos is 0 here. It is then moved to the end of the first part, so each span covers
        // only its own text.
        int startPos = span.length();
        span.append(parts[0] + parts[1]);
        span.setSpan(numberStyle, startPos, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        startPos = span.length();
        span.append(getResources().getString(2131689696));
        span.setSpan(unitStyle, startPos, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.statusText.setText(span);
    }

    /**
     * Binds only when holder.ad is a Facebook NativeAd whose isAdLoaded() is true; otherwise adView
     * is left unchanged.
     */
    private void bindFacebookCard(View adView, NativeHolder holder) {
        com.facebook.ads.NativeAd fbNativeAd = null;
        if (holder.ad instanceof com.facebook.ads.NativeAd) {
            fbNativeAd = (com.facebook.ads.NativeAd) holder.ad;
        }
        if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
            AspectRatioImageView coverImage = adView.findViewById(2131296448);
            ImageView iconImage = adView.findViewById(R.id.icon);
            TextView titleText = adView.findViewById(R.id.title);
            AppCompatButton callToActionButton = adView.findViewById(2131296271);
            RelativeLayout adChoicesContainer = adView.findViewById(2131296290);
            TextView bodyText = adView.findViewById(2131296471);
            // The icon loads through the Facebook SDK helper, while the cover loads through Glide.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), iconImage);
            com.facebook.ads.NativeAd.Image media = fbNativeAd.getAdCoverImage();
            try {
                // If the cover load fails, the card keeps its other content without a cover.
                Glide.with(this).load(media.getUrl()).centerCrop().into(coverImage);
            } catch (Exception e) {
            }
            // The AdChoices view is inserted at index 0, ahead of any existing children of its
            // container.
            adChoicesContainer.addView(new com.facebook.ads.AdChoicesView(this, fbNativeAd, true), 0);
            titleText.setText(fbNativeAd.getAdTitle());
            bodyText.setText(fbNativeAd.getAdSubtitle());
            callToActionButton.setText(fbNativeAd.getAdCallToAction());
            // The high-CTR decision is reported to statistics and also chooses the clickable area.
            // In the direct-click case, four views are registered, without the cover image, unlike
            // the wemob card.
            boolean isDirectClick = AdUtils.isHighCtr(holder.index);
            StatisticManager.reportFastBoostNative(isDirectClick);
            if (!isDirectClick || adView == null) {
                fbNativeAd.registerViewForInteraction(callToActionButton);
            } else {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleText);
                clickableViews.add(iconImage);
                clickableViews.add(bodyText);
                clickableViews.add(callToActionButton);
                fbNativeAd.registerViewForInteraction(adView, clickableViews);
            }
            // The card becomes visible only after binding succeeds.
            adView.setVisibility(View.VISIBLE);
        }
    }
}
