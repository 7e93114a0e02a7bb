/*
 * Card that inflates view_native_ad into itself and keeps its icon, title, subtitle and button. It
 * starts GONE. The setters only write text. The icon and button are handed out so the caller can
 * load the image and attach the click; the caller must then make the card visible.
 */
package com.pribeno.optimizer.app.ui.v.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;

/**
 * A card for a native ad that the code fills itself: icon, title, subtitle and action button.
 * Hidden until the caller shows it.
 */
public class NativeAdView extends FrameLayout {

    private final ImageView adIconView;
    private final TextView titleText;
    private final TextView subTitleText;
    private final Button actionButton;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this FrameLayout, which is where
        // the findViewById calls below look.
        LayoutInflater.from(context).inflate(R.layout.view_native_ad, this, true);
        adIconView = findViewById(R.id.icon);
        titleText = findViewById(R.id.title);
        subTitleText = findViewById(R.id.subtitle);
        actionButton = findViewById(R.id.btn);
        // Gone at first, so an unfilled card takes no space in its parent until the caller shows
        // it.
        setVisibility(GONE);
    }

    public void setAdTitle(String title) {
        titleText.setText(title);
    }

    public void setAdSubTitle(String subTitle) {
        subTitleText.setText(subTitle);
    }

    public void setAdActionText(String actionText) {
        actionButton.setText(actionText);
    }

    public ImageView getAdIconView() {
        return adIconView;
    }

    public Button getActionButton() {
        return actionButton;
    }
}
