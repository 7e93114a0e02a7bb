/*
 * Runs a one-shot boost screen: it spins a loading icon, asks AppKiller.MemoryInfoProvider for
 * running apps, kills them one at a time, then plays a zoom-out/zoom-in sequence that reveals a
 * freed-memory summary and a count-down close button. Progress arrives as messages to the inner
 * ActivityHandler, which fills the shared apps list, starts the kill chain when the query ends,
 * and re-arms a 100 ms message after each kill until the last one. The summary waits on two flags,
 * killsDone and a 6-second timer, so whichever is set second triggers it. In parallel a native ad
 * is loaded and bound into adContainer according to the holder's type string, either at once from
 * a holder returned immediately or later from the load callback. The finished flag, set in
 * finish(), makes the handler and the animation listeners stop.
 */
package com.pribeno.optimizer.a.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.ui.dialog.DisableDialog;
import com.pribeno.optimizer.app.ui.v.widgets.AspectRatioImageView;
import com.pribeno.optimizer.app.ui.v.widgets.CountDownCloseButton;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.clean.ui.v.card.holder.AdmobUnifiedViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppnextViewHolder;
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
import java.util.Random;

import com.pribeno.optimizer.R;

public class FBActivity extends BActivity {

    private final static String TAG = "FBActivity";

    /**
     * Delay in milliseconds between one kill being reported and the next killNextApp call. It is
     * also passed to prepareKillApps.
     */
    private final static int KILL_APP_DELAY = 100;
    private final static int MIN_BOOST_DURATION = 6000; // show Boost Activity for at least 6 sec

    // Messages handled by ActivityHandler
    private final static int MSG_ON_GET_STARTED = 0;
    /**
     * These codes are matched in ActivityHandler.handleMessage. Messages with any other code fall
     * through to the empty default branch.
     */
    private final static int MSG_ON_GET_APP = 1;
    private final static int MSG_ON_GET_FINISHED = 2;
    private final static int MSG_ON_SINGLE_APP_KILLING = 7;
    private final static int MSG_ON_SINGLE_APP_KILLED = 8;
    /**
     * Posted once from onCreate with a MIN_BOOST_DURATION delay. Its value sits apart from the
     * small codes above so it cannot collide with them.
     */
    private final static int MSG_MIN_BOOST_DURATION = 1000;
    /**
     * Only one of these is kept pending at a time, because onAppKilled removes any queued copy
     * before it posts a new one.
     */
    private final static int MSG_DO_KILL_APP = 1001;

    /**
     * This one handler is passed both to startQuery and to prepareKillApps. It carries the
     * 6-second timer message as well.
     */
    private ActivityHandler handler;
    private View contentView;
    private ObjectAnimator rotateAnimator;
    private ImageView loadingIcon;
    private LayoutInflater inflater;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout effectLayer;
    private TextView summaryText;
    /**
     * This view is shrunk by the ZoomOut step of playFinishAnimation.
     */
    private View zoomOutTarget;
    /**
     * This view is grown by the ZoomIn step that follows the ZoomOut.
     */
    private View zoomInTarget;
    private CountDownCloseButton closeButton;
    private RelativeLayout adContainer;

    /**
     * Set to true in finish(). While it is true, the handler ignores every message, the animation
     * listeners return early, and the close and menu actions do nothing.
     */
    private boolean finished;
    /**
     * Together with killsDone, this gates playFinishAnimation. Both must be true before the
     * summary is shown.
     */
    private boolean minDurationPassed;
    private boolean killsDone;
    /**
     * Stays null when the launching intent has no "entry_point" extra. It is forwarded as-is to
     * every StatisticManager report call.
     */
    private String entryPoint;

    /**
     * Holds the holder returned by getNativeAd or, later, the one delivered to the load callback.
     * Whichever was assigned last is the one destroyed in onDestroy.
     */
    private NativeHolder adResult;
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * Filled by addApp while the query runs. startKillingApps reads it to decide whether there is
     * anything to kill, and updateSummary sums memory over it.
     */
    private List<RunningAppInfo> apps = new ArrayList<>();

    /**
     * Builds the screen and starts three independent flows: the 6-second minimum timer, the
     * running-app query that feeds the handler, and the native ad load. It also pushes back a
     * pending auto boost and wires up the popup menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same transition override is applied again in finish(), so entering and leaving this
        // screen use identical arguments.
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity);

        inflater = LayoutInflater.from(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        adContainer = findViewById(R.id.ad_container);
        loadingIcon = findViewById(R.id.load);
        effectLayer = findViewById(R.id.effect_layer);
        summaryText = findViewById(R.id.summary_content);
        zoomOutTarget = findViewById(R.id.loading_icon);
        zoomInTarget = findViewById(R.id.summary_container);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finished || isFinishing()) {
                    return;
                }
                FBActivity.this.finish();
            }
        });

        closeButton.setOnCountDownListener(new CountDownCloseButton.OnCountDownListener() {
            @Override
            public void onCountDownFinished() {
                if (finished || isFinishing()) {
                    return;
                }
                FBActivity.this.finish();
            }
        });

        handler = new ActivityHandler(FBActivity.this);
        // The timer starts before the query so that the 6-second minimum is counted from creation.
        // Even if the kills finish early, the summary cannot appear before it fires.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_MIN_BOOST_DURATION),
                MIN_BOOST_DURATION);
        minDurationPassed = false;
        killsDone = false;

        finished = false;

        // The query reports back through the handler as MSG_ON_GET_APP messages and, when it ends,
        // MSG_ON_GET_FINISHED.
        AppKiller.MemoryInfoProvider.startQuery(handler);

        startRotation();

        AppSettings settings = new AppSettings(getApplicationContext());
        settings.recordFastBoostLaunch();
        BoostManager.getInstance().onFastBoost();

        Intent fromIntent = getIntent();
        if (fromIntent != null && fromIntent.hasExtra("entry_point")) {
            entryPoint = fromIntent.getStringExtra("entry_point");
            StatisticManager.reportDisableAutoBoost(this, entryPoint);
        }

        boolean isTargetRegion = LocalRegionChecker.isTargetRegion(this);
        // Starts a medium-rectangle ad load for the fastBoostNative slot. loadAd then asks the
        // same slot for a holder and registers a callback.
        NativeModel.getInstance(this, NativeModel.fastBoostNative).loadAdWithSizeAndFlag(
                this, isTargetRegion, AdSize.MEDIUM_RECTANGLE);
        loadAd();

        if (settings.isAutoBoostPending()) {
            StatisticManager.reportAutoBoostEvent("FBA Postpone");

            // Move the last boost time back by half of the configured interval
            long currentTime = System.currentTimeMillis();
            long interval = AutoBoostConfigure.getCurrentConfigure().interval;
            // For example, with an interval of 60000 the stored last boost time becomes the
            // current time minus 30000, and the pending flag is then cleared so that this happens
            // only once per pending request.
            settings.setLastAutoBoostTime(currentTime - interval / 2);

            settings.setAutoBoostPending(false);
        }

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(FBActivity.this, view);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the disable item is acted on. The listener returns false for every
                        // item, including this one.
                        if (item.getItemId() == R.id.disable) {
                            showDisableDialog();
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.auto_boost_menu);
                menu.show();
            }
        });
    }

    /**
     * stopRotation runs first, so a second call never leaves two animators turning the same icon.
     * The icon turns a full -360 degrees every 500 ms at constant speed until the animator is
     * cancelled.
     */
    private void startRotation() {
        stopRotation();
        if (loadingIcon != null) {
            rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, -360);
            rotateAnimator.setDuration(500);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Ignored once the screen is finishing, so the dialog is never shown on a closing activity.
     */
    private void showDisableDialog() {
        if (finished || isFinishing()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        DisableDialog.newInstance().show(fm, "disable_dialog");
    }

    /**
     * Guards against being called twice: both the close button click and the count-down end check
     * the finished flag before they call this. Setting the flag here also silences any messages
     * still queued on the handler.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(-1, -1);

        finished = true;
        Logger.log(TAG, "finish() ........................");
    }

    /**
     * Cancels the infinite rotation so it does not keep running after destroy, releases the ad
     * slot, and destroys whichever ad holder was assigned last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopRotation();

        NativeModel.release(this, NativeModel.fastBoostNative);
        if (adResult != null) {
            adResult.destroy();
        }
    }

    /**
     * Runs when the query reports MSG_ON_GET_FINISHED. With no apps, the kill phase is marked done
     * at once and the summary can show 0 bytes freed. Otherwise the first kill starts here, and
     * each later one is started by MSG_DO_KILL_APP from onAppKilled.
     */
    private void startKillingApps() {
        if (apps.size() > 0) {
            AppKiller.MemoryInfoProvider.prepareKillApps(apps, handler, KILL_APP_DELAY);
            AppKiller.MemoryInfoProvider.killNextApp();
        } else {
            killsDone = true;
            playFinishAnimation();
        }
    }

    /**
     * Called for each MSG_ON_GET_APP. The apps list is appended without any duplicate check.
     */
    private void addApp(RunningAppInfo app) {
        apps.add(app);
    }

    /**
     * Handles MSG_ON_SINGLE_APP_KILLING. It only logs the package name, and current and total are
     * not read.
     */
    private void logAppKilling(RunningAppInfo app, int current, int total) {
        Logger.log(TAG, "onSingleAppKilled: " + app.packageName);
    }

    /**
     * current is compared as a zero-based position against total. For example, with total 3, the
     * calls for positions 0 and 1 each schedule the next kill after 100 ms, and position 2 ends
     * the chain, sets killsDone and tries the finish animation.
     */
    private void onAppKilled(RunningAppInfo app, int current, int total) {
        Logger.log(TAG, "onSingleAppKilled: " + app.packageName + ", pos:" + current + ", total:" + total);

        // Each kill, including the last one, launches an icon-fly animation over the effect layer.
        animateAppIcon(app);

        if (current + 1 == total) {
            AppKiller.MemoryInfoProvider.finishKilling();
            killsDone = true;
            playFinishAnimation();
        } else {
            // Removing any queued copy first keeps a single pending kill step, so a duplicate
            // report cannot start two kills in parallel.
            if (handler.hasMessages(MSG_DO_KILL_APP)) {
                handler.removeMessages(MSG_DO_KILL_APP);
            }
            handler.sendEmptyMessageDelayed(MSG_DO_KILL_APP, KILL_APP_DELAY);
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so the delayed 6-second
     * message does not keep a strong reference to a destroyed activity.
     */
    private static final class ActivityHandler extends Handler {

        private WeakReference<FBActivity> activityRef;

        public ActivityHandler(FBActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FBActivity act = activityRef.get();
            // Drops every message once the activity is gone or finish() has run. This also ends
            // the kill chain, since no further MSG_DO_KILL_APP step is posted.
            if (act == null || act.finished) {
                return;
            }

            switch (msg.what) {
                case MSG_MIN_BOOST_DURATION:
                    Logger.log(TAG, "MSG_MIN_BOOST_DURATION");
                    // The flag is set before the call, so playFinishAnimation only proceeds if
                    // killsDone is already true. Otherwise the last kill report triggers it later.
                    act.minDurationPassed = true;
                    act.playFinishAnimation();
                    break;

                case MSG_ON_GET_STARTED:
                    Logger.log(TAG, "MSG_ON_GET_STARTED");
                    act.onGetStarted();
                    break;

                case MSG_ON_GET_FINISHED:
                    Logger.log(TAG, "MSG_ON_GET_FINISHED");
                    act.startKillingApps();
                    break;

                case MSG_ON_SINGLE_APP_KILLED:
                    act.onAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                    break;

                case MSG_ON_GET_APP:
                    Logger.log(TAG, "MSG_ON_GET_APP");
                    act.addApp((RunningAppInfo) msg.obj);
                    break;

                case MSG_ON_SINGLE_APP_KILLING:
                    act.logAppKilling((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                    break;

                case MSG_DO_KILL_APP:
                    AppKiller.MemoryInfoProvider.killNextApp();
                    break;

                default:
                    break;
            }
        }
    }

    private void onGetStarted() {

    }

    /**
     * Both the timer message and the end of the kill phase call this, and only the second of them
     * gets past the guard. The ZoomOut starts 900 ms after the call and lasts 500 ms. The ZoomIn
     * follows for 500 ms, so the close button appears about 1.9 seconds after the call.
     */
    private void playFinishAnimation() {
        if (!(minDurationPassed && killsDone)) {
            return;
        }

        // The summary text is set before any animation starts, so it is already filled in when its
        // container zooms in.
        updateSummary();

        YoYo.with(Techniques.ZoomOut)
                .duration(500)
                .delay(900)
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Stops the sequence if the user closed the screen during the ZoomOut, so
                        // the ZoomIn never runs on a finishing activity.
                        if (finished) {
                            return;
                        }

                        YoYo.with(Techniques.ZoomIn).duration(500).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // This is the only place the close button is made visible and its
                                // count-down started. When the count-down ends, it finishes the
                                // activity through the listener set in onCreate.
                                if (finished) {
                                    return;
                                }
                                closeButton.setVisibility(View.VISIBLE);
                                closeButton.startCountDown();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(zoomInTarget);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(zoomOutTarget);
    }

    /**
     * Only apps with selected set count toward the total. memorySize is multiplied by 1024 before
     * formatting. For example, selected sizes of 20480 and 10240 sum to 30720, and 31457280 bytes
     * are passed to formatBytes.
     */
    private void updateSummary() {
        int releasedMemory = 0;
        for (RunningAppInfo app : apps) {
            if (app.selected) {
                releasedMemory += app.memorySize;
            }
        }

        // The span named numberSpan styles the prefix text, while unitSpan, with the larger style,
        // styles the formatted size. Each span covers exactly the text appended just before it is
        // set.
        TextAppearanceSpan numberSpan
                = new TextAppearanceSpan(this, R.style.LargeOrange);
        TextAppearanceSpan unitSpan
                = new TextAppearanceSpan(this, R.style.SuperLargeOrange);
        TextAppearanceSpan textSpan
                = new TextAppearanceSpan(this, R.style.LargeOrange);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append(this.getString(R.string.boosted_prefix));
        builder.setSpan(numberSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = builder.length();
        // The 1024L literal makes the multiplication run in long, so the product does not overflow
        // int even when the sum is large.
        String boostedFormatted = FormatUtils.formatBytes(releasedMemory * 1024L);
        builder.append(boostedFormatted);
        builder.setSpan(unitSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = builder.length();
        builder.append(this.getString(R.string.optimized_postfix));
        builder.setSpan(textSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        summaryText.setText(builder);
    }



    /**
     * Adds a new ImageView to the effect layer for each killed app. The view fades in over 300 ms
     * and fades out from 300 to 900 ms. Meanwhile it moves from a random point to the parent's
     * center and shrinks to 10 percent, so it is invisible when the 900 ms set ends.
     */
    private void animateAppIcon(RunningAppInfo app) {
        if (effectLayer == null || app == null) {
            return;
        }

        ImageView iconView = new ImageView(this.getApplicationContext());
        iconView.setImageDrawable(app.icon);
        effectLayer.addView(iconView);

        // Passing true makes the alpha, translate and scale animations share one interpolator.
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaIn = new AlphaAnimation(0, 1);
        alphaIn.setDuration(300);
        set.addAnimation(alphaIn);

        AlphaAnimation alphaOut = new AlphaAnimation(1, 0);
        alphaOut.setDuration(600);
        alphaOut.setStartOffset(300);
        set.addAnimation(alphaOut);

        Random rand = new Random();
        // x and y are fractions of the parent's size in the range 0 to 1, and are used below as
        // parent-relative start coordinates.
        Float x = rand.nextFloat();
        Float y = rand.nextFloat();
        // a start point in the center region is moved to the top or bottom band
        if (x > 0.16f && x < 0.83f && y > 0.16f && y < 0.83f) {
            // Each branch lands y in a band near an edge: 0.25 becomes 0.09, 0.4 becomes 0.07, 0.6
            // becomes 0.9 and 0.7 becomes 0.97. Results therefore fall within 0 to about 0.17 or
            // about 0.83 to 1, while x is left unchanged.
            if (y < 0.33f) {
                y -= 0.16f;
            } else if (y >= 0.33f && y <= 0.5f) {
                y -= 0.33f;
            } else if (y > 0.5f && y < 0.67f) {
                y = 1 - (y - 0.5f);
            } else if (y >= 0.67f) {
                y = 1 - (y - 0.67f);
            }
        }

        // Moves from the random point (x, y) to the parent's center (0.5, 0.5) in parent-relative
        // units, matching the 900 ms length of the fade-out.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, .5f,
                Animation.RELATIVE_TO_PARENT, y, Animation.RELATIVE_TO_PARENT, .5f);
        translate.setDuration(900);
        set.addAnimation(translate);

        // Scales down about the same parent-relative center that the translation ends on, so the
        // icon shrinks toward the point it is moving to.
        ScaleAnimation scale = new ScaleAnimation(1, 0.1f, 1, 0.1f,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        scale.setDuration(900);
        set.addAnimation(scale);
        // Keeps the final state, fully transparent and scaled down, after the set ends instead of
        // snapping back to the start position.
        set.setFillAfter(true);

        iconView.startAnimation(set);
    }

    /**
     * Handles two arrival paths with the same type dispatch. getNativeAd may return a holder at
     * once, which is bound below. Its listener may also deliver one later, which is bound inside
     * the callback. Types that match no branch add nothing to adContainer.
     */
    private void loadAd() {

        adResult = NativeModel.getInstance(this, NativeModel.fastBoostNative).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder data) {
                // Overwrites the field, so onDestroy destroys the holder delivered here rather
                // than the one returned earlier.
                adResult = data;

                // A single finishing check covers every type in the callback path. The immediate
                // path below checks isFinishing only in its admob and banner branches.
                if (adResult == null || isFinishing()) {
                    return;
                }

                // The "fb" type does not inflate a card. It reuses the first child already in
                // adContainer, and if the container is empty, nothing is shown. Removing and
                // re-adding that same view keeps it as the only child.
                if (adResult.type.equals("fb")) {
                    View adView = null;
                    if (adContainer.getChildCount() > 0) {
                        adView = adContainer.getChildAt(0);
                    }
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        bindFbNativeAd(adView, adResult);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_fb");
                    }

                } else if (adResult.type.equals("aan") || adResult.type.equals("axn")) {
                    unifiedNativeAd = (UnifiedNativeAd) adResult.ad;
                    // Inflated with a null parent, so layout params from the XML root are not
                    // applied. The bound card is then added with the container's default params.
                    AdmobUnifiedViewHolder holder = new AdmobUnifiedViewHolder(inflater.inflate(R.layout.native_ad_card_admob_mod, null));
                    View adView = CardBindHelper.bindAdmobUnifiedCard(unifiedNativeAd, holder);
                    if (adView != null) {
                        adContainer.addView(adView);
                    }

                } else if (adResult.type.equals("admob") || adResult.type.equals("adx")) {
                    // For these types, holder.ad is itself a View, which is added centered at full
                    // width and wrap-content height.
                    View adView = (View) adResult.ad;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.addView(adView, layoutParams);
                    StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_admob");
                } else if (adResult.type.equals("admob_banner") || adResult.type.equals("adx_banner")) {
                    View adView = (View) adResult.ad;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.addView(adView, layoutParams);
                    StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_admob_banner");
                } else if (adResult.type.equals("appnext")) {
                    // The appnext and wemob branches build their card from a fresh inflated
                    // layout, then add it centered at full width like the admob views.
                    View adView = CardBindHelper.bindAppnextNativeCard(adResult, new AppnextViewHolder(inflater.inflate(R.layout.native_ad_card_appnext_mod, null)));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.addView(adView, layoutParams);
                    StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_appnext");
                } else if (adResult.type.equals("wemob")) {
                    View cardView = inflater.inflate(R.layout.native_ad_card_wemob3_mod, null);
                    View adView = bindWemobNativeCard3(adResult, cardView);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.addView(adView, layoutParams);
                    StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_wemob_native");
                }

                Logger.log("FBActivity", "fb ad loaded!");

            }
        });

        // Binds a holder returned synchronously. The report labels here are "fb", "admob" and
        // "admob_banner" rather than the "loaded_" forms the callback uses, while appnext and
        // wemob use the same labels on both paths.
        if (adResult != null) {
            // Unlike the callback path, this branch binds the first child in place without
            // removing and re-adding it.
            if (adResult.type.equals("fb")) {
                View adView = null;
                if (adContainer.getChildCount() > 0) {
                    adView = adContainer.getChildAt(0);
                }
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    bindFbNativeAd(adView, adResult);
                    StatisticManager.reportGameClick(FBActivity.this, entryPoint, "fb");
                }

            } else if (adResult.type.equals("aan") || adResult.type.equals("axn")) {
                // unifiedNativeAd is replaced only when the ad has the expected type. Otherwise the
                // previous value, possibly null, is passed to the binder.
                if (adResult.ad != null && adResult.ad instanceof UnifiedNativeAd) {
                    unifiedNativeAd = (UnifiedNativeAd) adResult.ad;
                }
                AdmobUnifiedViewHolder holder = new AdmobUnifiedViewHolder(inflater.inflate(R.layout.native_ad_card_admob_mod, null));
                View adView = CardBindHelper.bindAdmobUnifiedCard(unifiedNativeAd, holder);
                if (adView != null) {
                    adContainer.addView(adView);
                }

            } else if (adResult.type.equals("admob") || adResult.type.equals("adx")) {
                // The admob and banner branches in this path are the only ones that check for a
                // finishing activity before adding a view.
                if (isFinishing()) {
                    return;
                }
                View adView = (View) adResult.ad;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, layoutParams);
                StatisticManager.reportGameClick(FBActivity.this, entryPoint, "admob");
            } else if (adResult.type.equals("admob_banner") || adResult.type.equals("adx_banner")) {
                if (isFinishing()) {
                    return;
                }
                View adView = (View) adResult.ad;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, layoutParams);
                StatisticManager.reportGameClick(FBActivity.this, entryPoint, "admob_banner");
            } else if (adResult.type.equals("appnext")) {
                View adView = CardBindHelper.bindAppnextNativeCard(adResult, new AppnextViewHolder(inflater.inflate(R.layout.native_ad_card_appnext_mod, null)));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, layoutParams);
                StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_appnext");
            } else if (adResult.type.equals("wemob")) {
                View cardView = inflater.inflate(R.layout.native_ad_card_wemob3_mod, null);
                View adView = bindWemobNativeCard3(adResult, cardView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(adView, layoutParams);
                StatisticManager.reportGameClick(FBActivity.this, entryPoint, "loaded_wemob_native");
            }
        }
    }

    /**
     * Binds a wemob NativeAd from data.ad into the inflated card and returns the same view. If
     * data is null or its ad is of another type, the card is returned unbound, and the caller
     * still adds it to the container.
     */
    private View bindWemobNativeCard3(NativeHolder data, View view) {
        Logger.log(TAG, "bindWemobNativeCard()...");

        AspectRatioImageView img_bg = view.findViewById(R.id.image);
        ImageView img_icon = view.findViewById(R.id.icon);
        TextView txt_title = view.findViewById(R.id.title);
        AppCompatButton btn_call_to_action = view.findViewById(R.id.call_to_action);
        TextView txt_desc = view.findViewById(R.id.description);

        NativeAd wemobNativeAd = null;
        if (data != null && data.ad instanceof NativeAd) {
            wemobNativeAd = (NativeAd) data.ad;
        }

        if (wemobNativeAd != null) {
            Logger.log(TAG, "bindAd... show native");
            view.setVisibility(View.VISIBLE);

            txt_title.setText(wemobNativeAd.getAdTitle());
            txt_desc.setText(wemobNativeAd.getAdBody());
            btn_call_to_action.setText(R.string.action_play);
            img_bg.setVisibility(View.VISIBLE);

            // Any exception from loading the cover or icon, for instance Uri.parse failing on a
            // null URL, is swallowed. The texts and click registration still go ahead.
            try {
                Glide.with(this).load(Uri.parse(wemobNativeAd.getCoverUrl())).into(img_bg);
                Glide.with(this).load(Uri.parse(wemobNativeAd.getIconUrl())).into(img_icon);
            } catch (Exception e) {
            }

            // AdUtils.isHighCtr on the holder's index chooses whether the whole card and five of
            // its child views are clickable, or only the call-to-action button.
            boolean isDirectClick = AdUtils.isHighCtr(data.index);
            if (isDirectClick && view != null) {
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(txt_title);
                clickableViews.add(img_bg);
                clickableViews.add(img_icon);
                clickableViews.add(txt_desc);
                clickableViews.add(btn_call_to_action);
                wemobNativeAd.registerViewForInteraction(view, clickableViews);
            } else {
                wemobNativeAd.registerViewForInteraction(btn_call_to_action);
            }

            // The impression is reported only when a wemob ad was actually bound, not when an
            // unbound card is returned.
            StatisticManager.reportWemobNativeImpression(this, "native1");
        }


        return view;
    }

    /**
     * Binds only when data.ad is a Facebook NativeAd that reports isAdLoaded. Otherwise adView is
     * left untouched, and both callers have already made it visible.
     */
    private void bindFbNativeAd(View adView, NativeHolder data) {
        com.facebook.ads.NativeAd fbNativeAd = null;
        if (data.ad instanceof com.facebook.ads.NativeAd) {
            fbNativeAd = (com.facebook.ads.NativeAd) data.ad;
        }

        if (fbNativeAd != null) {
            if (fbNativeAd.isAdLoaded()) {
                AspectRatioImageView img_bg = adView.findViewById(R.id.image);
                ImageView img_icon = adView.findViewById(R.id.icon);
                TextView txt_title = adView.findViewById(R.id.title);
                AppCompatButton btn_call_to_action = adView.findViewById(R.id.call_to_action);
                RelativeLayout layout_ad_choices = adView.findViewById(R.id.ad_choices_container);
                TextView txt_desc = adView.findViewById(R.id.description);

                // The icon is loaded through the ad library's own image helper, while the cover
                // goes through Glide below, where any failure is swallowed.
                com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), img_icon);

                com.facebook.ads.NativeAd.Image coverImage = fbNativeAd.getAdCoverImage();
                try {
                    Glide.with(this).load(coverImage.getUrl()).centerCrop().into(img_bg);
                } catch (Exception e) {
                }
                // Inserting at index 0 places the AdChoicesView beneath any children already in
                // the ad choices container.
                layout_ad_choices.addView(new com.facebook.ads.AdChoicesView(this, fbNativeAd, true), 0);

                txt_title.setText(fbNativeAd.getAdTitle());
                txt_desc.setText(fbNativeAd.getAdSubtitle());
                btn_call_to_action.setText(fbNativeAd.getAdCallToAction());

                // The same high-CTR test as the wemob binder is reported to StatisticManager here.
                // Unlike the wemob list, this clickable list leaves out the cover image.
                boolean isDirectClick = AdUtils.isHighCtr(data.index);
                StatisticManager.reportFastBoostNative(isDirectClick);
                if (isDirectClick && adView != null) {
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(txt_title);
                    clickableViews.add(img_icon);
                    clickableViews.add(txt_desc);
                    clickableViews.add(btn_call_to_action);
                    fbNativeAd.registerViewForInteraction(adView, clickableViews);
                } else {
                    fbNativeAd.registerViewForInteraction(btn_call_to_action);
                }

                // The view is made visible only after its content and click handling are bound.
                adView.setVisibility(View.VISIBLE);
            }
        }
    }
}
