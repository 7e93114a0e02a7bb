/*
 * Shows a charging summary with an ad below it. On creation the code spins an icon briefly and
 * starts a load for the charge-monitor native ad slot. It then lays out any ad already on hand,
 * wires the settings and home buttons, and fills the battery views from AppSettings and
 * MemoryMonitor. updateChargeInfo builds the charge window from stored start and end values,
 * swapping in the live level and the current time while the device charges. loadAd places an ad
 * returned at once and also registers a listener that places one handed over later, choosing a
 * layout by the holder's type string. onDestroy releases the slot and destroys the last holder.
 */
package com.pribeno.optimizer.a.ui.act;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pribeno.optimizer.app.mod.MemoryMonitor;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.clean.ui.v.card.holder.AdmobSimpleViewHolder;
import com.pribeno.optimizer.clean.ui.v.card.holder.AppnextViewHolder;
import com.pribeno.optimizer.app.ui.v.widgets.AspectRatioImageView;
import com.pribeno.optimizer.util.ChargeMonitorUtil;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.wemob.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import com.pribeno.optimizer.R;

public class CMActivity extends BActivity {
    private TextView percentTextTop;
    private TextView percentTextBottom;
    private TextView timeText;
    private TextView dateRangeText;
    private TextView diffText;

    private RelativeLayout adContainer;
    /**
     * Kept across ad callbacks so the "aan"/"axn" branches bind the last UnifiedNativeAd seen.
     */
    private UnifiedNativeAd unifiedNativeAd;
    private ImageView rotateIcon;
    /**
     * Cleared to null by the listener in startRotation when the spin ends.
     */
    private ObjectAnimator rotateAnimator;
    private LayoutInflater inflater;
    /**
     * Holds the holder from getNativeAd or the later one passed to the listener, whichever was set
     * last; onDestroy destroys it.
     */
    private NativeHolder adInfo;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateChargeInfo();
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427332);
        inflater = LayoutInflater.from(this);
        adContainer = findViewById(2131296292);
        rotateIcon = findViewById(2131296629);
        startRotation();
        StatisticManager.reportEnterChargeMonitor(this.getApplicationContext());

        boolean isTargetRegion = LocalRegionChecker.isTargetRegion(this);
        // The flag from LocalRegionChecker goes to the load as is; loadAd below reads the same
        // slot's instance for whatever it already holds.
        NativeModel.getInstance(this, NativeModel.chargeMonitorNative).loadAdWithSizeAndFlag(this, isTargetRegion, AdSize.MEDIUM_RECTANGLE);

        // Must follow the lookups of inflater and adContainer, since both ad paths in loadAd use
        // them without null checks.
        loadAd();

        View mSettingView = findViewById(2131296739);
        mSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HMActivity with extras that ask it to go to its settings, marked as coming
                // from the charge monitor; FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on
                // top instead of stacking a new one.
                Intent intent = new Intent(CMActivity.this, HMActivity.class);
                intent.putExtra("intent_goto", "Setting");
                intent.putExtra("entry_point", "ChargeMonitor");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // Only finishes if a close is not already under way, so finish runs once.
                if (isFinishing()){
                    return;
                }
                finish();
            }
        });
        View mHomeView = findViewById(2131296421);
        mHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()){
                    return;
                }

                finish();

            }
        });

        percentTextTop = findViewById(2131296401);
        percentTextBottom = findViewById(2131296402);
        timeText = findViewById(2131296403);
        dateRangeText = findViewById(2131296404);
        diffText = findViewById(2131296405);
        // Runs only after all five text views are found, because updateChargeInfo writes to them
        // without null checks.
        updateChargeInfo();
    }


    /**
     * Returns without touching the views when MemoryMonitor has no instance. Example: start 40% at
     * S, charging, live level 75%: the top and bottom labels get the same "not full" string, the
     * interval runs from S to now, the range reads formatTime(S)-formatTime(now), and the
     * difference reads "35%".
     */
    private void updateChargeInfo(){
        MemoryMonitor memoryMonitor = MemoryMonitor.getInstance();

        if (memoryMonitor == null) {
            return;
        }
        int mEndPercent;
        long mEndTime;
        int mStartPercent;
        long mStartTime;
        AppSettings appSettings = new AppSettings(this);
        mStartPercent = appSettings.getStartPercent();
        mEndPercent = appSettings.getEndPercent();
        mStartTime = appSettings.getStartTime();
        mEndTime = appSettings.getEndTime();
        long mLastTime = appSettings.getChargingOkTime();
        // Only the start time and a dash go in here; the end time is appended after the branches
        // settle mEndTime.
        StringBuffer stringBuffer = new StringBuffer(ChargeMonitorUtil.formatTime(mStartTime)).append("-");
        // The interval starts at the charge start unless the battery is full, in which case it
        // starts at the charging-ok time.
        long time = mStartTime;
        if (memoryMonitor.isCharging()) {
            mEndPercent = memoryMonitor.getBatteryLevel();
            mEndTime = System.currentTimeMillis();
            if (mEndPercent < 100) {
                percentTextTop.setText(getString(2131689614));
                percentTextBottom.setText(getString(2131689614));
            } else {
                percentTextTop.setText(getString(2131689785));
                percentTextBottom.setText(getString(2131689785));
                time = mLastTime;
            }
        } else if (mEndPercent < 100) {
            percentTextTop.setText(getString(2131689672));
            percentTextBottom.setText(getString(2131689614));
        } else {
            percentTextTop.setText(getString(2131689785));
            percentTextBottom.setText(getString(2131689785));
            time = mLastTime;
        }

        Logger.log("CMActivity", "-----endPercent" + mEndPercent + "  startPercent:" + mStartPercent + "  ");
        timeText.setText(ChargeMonitorUtil.formatTimeInterval(time, mEndTime));
        stringBuffer.append(ChargeMonitorUtil.formatTime(mEndTime));
        dateRangeText.setText(stringBuffer.toString());
        // The result is end minus start as stored or read live, so start 60 and end 55 shows
        // "-5%".
        diffText.setText(new StringBuffer(String.valueOf(mEndPercent - mStartPercent)).append("%").toString());

    }



    /**
     * One 500 ms turn plus 3 repeats makes four turns, about 2 seconds at constant speed. Nothing
     * happens if the icon was not found.
     */
    private void startRotation() {
        if (rotateIcon != null) {
            rotateAnimator = ObjectAnimator.ofFloat(rotateIcon, "rotation",
                    0f, 360f);
            rotateAnimator.setDuration(500);
            rotateAnimator.setRepeatCount(3);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rotateAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            rotateAnimator.start();
        }
    }

    /**
     * Both the settings and the home buttons close the screen through here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
        Logger.log("CMActivity", "finish() ........................");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slot is released first; then the last holder is destroyed, whether it came from
        // getNativeAd or from the listener.
        NativeModel.release(this, NativeModel.chargeMonitorNative);
        if(adInfo != null) {
            adInfo.destroy();
        }
    }

    /**
     * getNativeAd may return a ready holder, or null, and the listener may hand one over later;
     * both paths share the same type dispatch. The listener skips its work once the screen is
     * finishing, so an ad that arrives during a close is not laid out.
     */
    private void loadAd() {
        adInfo = NativeModel.getInstance(this, NativeModel.chargeMonitorNative).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(final NativeHolder nativeHolder) {
                CMActivity.this.adInfo = nativeHolder;

                if (adInfo != null && !isFinishing()) {
                    View childView = null;
                    // The "fb" type binds into the container's first child, which the layout must
                    // already hold. It is then removed and re-added so it stays the only child;
                    // with an empty container nothing is bound.
                    if (adInfo.type.equals("fb")) {

                        if (adContainer.getChildCount() > 0) {
                            childView = adContainer.getChildAt(0);
                        }

                        if (childView != null) {
                            childView.setVisibility(View.VISIBLE);
                            bindFacebookAd(childView, adInfo);
                            adContainer.removeAllViews();
                            adContainer.addView(childView);
                        }
                    }
                    else if (adInfo.type.equals("aan") || adInfo.type.equals("axn")) {
                        // unifiedNativeAd changes only when the ad is a UnifiedNativeAd;
                        // otherwise it keeps its earlier value, which may be null.
                        if (adInfo.ad != null && adInfo.ad instanceof UnifiedNativeAd) {
                            unifiedNativeAd = (UnifiedNativeAd) adInfo.ad;
                        }
                        // Inflated with no parent, so the container supplies the layout params
                        // when the view is added.
                        AdmobSimpleViewHolder itemViewHolder = new AdmobSimpleViewHolder(inflater.inflate(2131427389, null));
                        View mAdView = CardBindHelper.bindAdmobSimpleCard(unifiedNativeAd, itemViewHolder);

                        if(mAdView != null){
                            adContainer.addView(mAdView);
                        }
                    }
                    else if (adInfo.type.equals("admob") || adInfo.type.equals("adx")) {
                        // For these types the ad object is itself the View and is added full
                        // width, centred in the container.
                        View mAdView = (View) adInfo.ad;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(mAdView,layoutParams);

                    }

                    else if(adInfo.type.equals("admob_banner")||adInfo.type.equals("adx_banner")){
                        View mAdView = (View) adInfo.ad;
                        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(mAdView,rlLayoutParams);

                    }

                    else if(adInfo.type.equals("appnext")){
                        // CardBindHelper fills an appnext card from its own inflated layout; the
                        // returned view is centred like the others.
                        View mAdView= CardBindHelper.bindAppnextNativeCard(adInfo,new AppnextViewHolder(inflater.inflate(2131427404,null)));
                        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(mAdView,rlLayoutParams);
                    }

                    else if (adInfo.type.equals("wemob")) {
                        // bindWemobNativeCard2 returns the inflated card even when the ad is not a
                        // wemob NativeAd, so the card is added either way.
                        View mContainer = inflater.inflate(2131427547, null);
                        View mAdView = bindWemobNativeCard2(adInfo, mContainer);
                        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        adContainer.addView(mAdView,rlLayoutParams);

                    }
                    Logger.log("CMActivity", "fb ad loaded!");
                    // The container is made visible for every holder that reaches here, including
                    // a type that matched no branch.
                    adContainer.setVisibility(View.VISIBLE);

                }

            }
        });
        // Same dispatch for an ad available at once. Here the "fb" branch binds the existing child
        // in place without removing and re-adding it.
        if(adInfo != null && !isFinishing()){
            View childView = null;
            if(adInfo.type.equals("fb")){
                if(adContainer.getChildCount() > 0){
                    childView = adContainer.getChildAt(0);
                }
                if(childView != null){
                    childView.setVisibility(View.VISIBLE);
                    bindFacebookAd(childView,adInfo);
                }
            }

            else if(adInfo.type.equals("aan") || adInfo.type.equals("axn")){
                if (adInfo.ad != null && adInfo.ad instanceof UnifiedNativeAd) {
                    unifiedNativeAd = (UnifiedNativeAd) adInfo.ad;
                }
                AdmobSimpleViewHolder itemViewHolder = new AdmobSimpleViewHolder(inflater.inflate(2131427389, null));
                View mAdView = CardBindHelper.bindAdmobSimpleCard(unifiedNativeAd, itemViewHolder);

                if(mAdView != null){
                    adContainer.addView(mAdView);
                }
            }

            else if(adInfo.type.equals("admob") || adInfo.type.equals("adx")) {
                View mAdView = (View) adInfo.ad;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(mAdView,layoutParams);

            }

            else if(adInfo.type.equals("admob_banner")||adInfo.type.equals("adx_banner")){
                View mAdView = (View) adInfo.ad;
                RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(mAdView,rlLayoutParams);

            }
            else if(adInfo.type.equals("appnext")){
                View mAdView= CardBindHelper.bindAppnextNativeCard(adInfo,new AppnextViewHolder(inflater.inflate(2131427404,null)));
                RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(mAdView,rlLayoutParams);
            }

            else if(adInfo.type.equals("wemob")){

                View mContainer = inflater.inflate(2131427547, null);
                View mAdView = bindWemobNativeCard2(adInfo, mContainer);
                RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.addView(mAdView,rlLayoutParams);
            }
            adContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fills the inflated card only when the holder's ad is a wemob NativeAd, and returns the card
     * in every case.
     */
    private View bindWemobNativeCard2(NativeHolder nativeHolder,View mAdItem){

        Logger.log("CMActivity", "bindWemobNativeCard()...");
        AspectRatioImageView mCoverView = mAdItem.findViewById(2131296448);
        ImageView mIconView = mAdItem.findViewById(R.id.icon);
        TextView mTitleView = mAdItem.findViewById(R.id.title);
        AppCompatButton mCallActionView = mAdItem.findViewById(2131296271);
        TextView mDescriptionView = mAdItem.findViewById(2131296471);

        NativeAd mAd = null;
        // A null holder or another ad type leaves mAd null, so the card comes back unfilled and
        // hidden parts stay as inflated.
        if(nativeHolder != null && nativeHolder.ad instanceof NativeAd){
            mAd =  (NativeAd) nativeHolder.ad;
        }

        if(mAd != null){
            Logger.log("CMActivity", "bindAd... show native");
            mAdItem.setVisibility(View.VISIBLE);
            mTitleView.setText(mAd.getAdTitle());
            mDescriptionView.setText(mAd.getAdBody());
            // The button text comes from a string resource, not from the ad.
            mCallActionView.setText(2131689584);
            mCoverView.setVisibility(View.VISIBLE);
            // Any exception from parsing or loading an image is caught and dropped, so the click
            // registration below still runs.
            try {
                Glide.with(this).load(Uri.parse(mAd.getCoverUrl())).into(mCoverView);
                Glide.with(this).load(Uri.parse(mAd.getIconUrl())).into(mIconView);
            }catch (Exception e){

            }

            // The whole card is clickable only when enabled for this ad; otherwise just the button.
            if (AdUtils.isHighCtr(nativeHolder.index) && mAdItem != null) {
                List<View> clickableViewList = new ArrayList<>();
                clickableViewList.add(mTitleView);
                clickableViewList.add(mCoverView);
                clickableViewList.add(mIconView);
                clickableViewList.add(mDescriptionView);
                clickableViewList.add(mCallActionView);
                mAd.registerViewForInteraction(mAdItem, clickableViewList);
            } else {
                mAd.registerViewForInteraction(mCallActionView);
            }
            // One impression is reported for each filled card.
            StatisticManager.reportWemobNativeImpression(this, "native1");

        }
        return mAdItem;
    }
    /**
     * Binds into an item already in the container. Nothing changes unless the ad is a
     * com.facebook.ads.NativeAd and isAdLoaded() returns true.
     */
    private void bindFacebookAd(View mAdItem,NativeHolder nativeHolder){
        com.facebook.ads.NativeAd mAd = null;
        if(nativeHolder.ad instanceof com.facebook.ads.NativeAd){
            mAd = (com.facebook.ads.NativeAd) nativeHolder.ad;
        }

        if(mAd != null && mAd.isAdLoaded()){
            AspectRatioImageView mCoverView = mAdItem.findViewById(2131296448);
            ImageView mIconView = mAdItem.findViewById(R.id.icon);
            TextView mTitleView = mAdItem.findViewById(R.id.title);
            AppCompatButton mCallActionView = mAdItem.findViewById(2131296271);
            RelativeLayout mAdChoiceContainer = mAdItem.findViewById(2131296290);
            TextView mDescriptionView = mAdItem.findViewById(2131296471);

            // The icon loads through the SDK's own helper, while the cover loads through Glide,
            // cropped to fill the view.
            com.facebook.ads.NativeAd.downloadAndDisplayImage(mAd.getAdIcon(), mIconView);

            com.facebook.ads.NativeAd.Image mFbAdImg = mAd.getAdCoverImage();
            try {
                Glide.with(this).load(mFbAdImg.getUrl()).centerCrop().into(mCoverView);
            }catch (Exception e){

            }

            // The choices view goes in at index 0 of its container, ahead of any children already
            // there.
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this,mAd,true);
            mAdChoiceContainer.addView(adChoicesView,0);
            mTitleView.setText(mAd.getAdTitle());
            mDescriptionView.setText(mAd.getAdSubtitle());
            mCallActionView.setText(mAd.getAdCallToAction());
            // Reported whether true or false before it picks the clickable set; unlike the wemob
            // card, the cover is not in the list.
            boolean highCtr = AdUtils.isHighCtr(nativeHolder.index);
            StatisticManager.reportFastBoostNative(highCtr);
            if(highCtr && mAdItem != null) {
                List<View> clickableViewList = new ArrayList<View>();
                clickableViewList.add(mTitleView);
                clickableViewList.add(mIconView);
                clickableViewList.add(mDescriptionView);
                clickableViewList.add(mCallActionView);
                mAd.registerViewForInteraction(mAdItem, clickableViewList);
            }else{
                mAd.registerViewForInteraction(mCallActionView);
            }
            // The item is shown only after every field is bound.
            mAdItem.setVisibility(View.VISIBLE);
        }

    }

}
