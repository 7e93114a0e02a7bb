/*
 * Shows a full-screen native ad from the "splash_native" slot and closes itself after a countdown.
 * Only an ad that getNativeAd returns at once is used: "fb" is bound through ListCardViewHolder,
 * "wemob" through CardBindHelper, and any other type leaves the layout unfilled. skipTask runs on
 * the main-thread handler once a second. The skip text appears in the last seconds, and a tap on
 * it closes the page early. onDestroy drops the pending tick and releases the slot.
 */
package com.pribeno.optimizer.a.ui.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.pribeno.optimizer.clean.ui.adp.holder.WemobCardViewHolder;
import com.pribeno.optimizer.ui.card.CardBindHelper;
import com.pribeno.optimizer.clean.ui.v.card.holder.ListCardViewHolder;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.log.Logger;

/**
 * 全屏广告页
 */
public class CVAActivity extends BActivity {

    private ListCardViewHolder cardHolder;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left. Ticks at 1 to 4 s show 3, 2, 1 and 0 from the second tick on, and the tick at
     * 6 s finds 0 and closes the page.
     */
    private int skipTime = 5;

    private TextView skipText;
    private NativeHolder splashAd;

    // Counts down once per second; the skip text shows for the last seconds, then the page closes.
    private Runnable skipTask = new Runnable() {
        @Override
        public void run() {
            if (skipTime <= 0) {
                finish();
            } else {
                skipTime--;
                if (skipTime <= 3) {
                    skipText.setVisibility(View.VISIBLE);
                    skipText.setText(buildSkipText());
                }
                scheduleSkipTick();
                Logger.log("CVAActivity", "mSkipTime = " + skipTime);
            }
        }
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427338);

        View contentView = findViewById(2131296704);

        cardHolder = new ListCardViewHolder(contentView);

        splashAd = NativeModel.getInstanceById("splash_native")
                .getNativeAd(new NativeModel.NativeListener() {
                    @Override
                    public void onNativeAdLoaded(NativeHolder nativeHolder) {
                        // Only an ad that is already loaded is shown.
                    }
                });

        if (splashAd != null) {
            if (splashAd.type.equals("fb")) {
                bindFacebookAd(cardHolder, splashAd);
            }
            else if (splashAd.type.equals("wemob")) {
                WemobCardViewHolder wemobCardViewHolder = new WemobCardViewHolder(contentView);
                CardBindHelper.bindWemobNativeCard(splashAd, wemobCardViewHolder);
            }
        }

        skipText = findViewById(2131296747);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed first so it cannot call finish again after this one.
                handler.removeCallbacks(skipTask);
                finish();
            }
        });
        scheduleSkipTick();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no queued tick touches skipText or calls finish on a
        // destroyed page.
        handler.removeCallbacks(skipTask);
        NativeModel.releaseInstance("splash_native");

        super.onDestroy();

    }

    private void bindFacebookAd(ListCardViewHolder listCardViewHolder, NativeHolder nativeHolder) {
        NativeAd nativeAd = null;
        if (nativeHolder.ad instanceof NativeAd) {
            nativeAd = (NativeAd) nativeHolder.ad;
        }

        if (nativeAd != null && nativeAd.isAdLoaded()) {

            // Only the call-to-action view is registered for clicks below; the holder index is
            // just logged.
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), listCardViewHolder.iconView);
            listCardViewHolder.mediaView.setNativeAd(nativeAd);
            AdChoicesView adChoiceView = new AdChoicesView(listCardViewHolder.itemView.getContext(), nativeAd, true);
            listCardViewHolder.adChoicesContainer.addView(adChoiceView, 0);

            listCardViewHolder.titleView.setText(nativeAd.getAdTitle());
            listCardViewHolder.bodyView.setText(nativeAd.getAdSubtitle());
            listCardViewHolder.socialContextView.setText(nativeAd.getAdBody());
            listCardViewHolder.callToActionView.setText(nativeAd.getAdCallToAction());
            Logger.log("CVAActivity", "nativeHolder.ctr :" + nativeHolder.index);
            nativeAd.registerViewForInteraction(listCardViewHolder.callToActionView);
        }
    }

    /**
     * Each run of skipTask posts the next one, and onCreate posts the first, so at most one tick
     * is pending.
     */
    private void scheduleSkipTick() {
        if (handler != null) {
            handler.postDelayed(skipTask, 1000);
        }
    }

    /**
     * Formats the string resource with skipTime, then styles only the first character at the first
     * place its digits appear. The shown values are 0 to 3, so one character covers the number; if
     * the digits are not found, no span is set.
     */
    private SpannableStringBuilder buildSkipText() {
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, 2131755326);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String skipString = getResources().getString(2131689833, skipTime);
        spannableStringBuilder.append(skipString);

        int startSpan = spannableStringBuilder.toString().indexOf(String.valueOf(skipTime));
        if (startSpan >= 0) {
            spannableStringBuilder.setSpan(textAppearanceSpan, startSpan, startSpan + 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder;
    }
}
