/*
 * Builds a horizontal row of equal-width tabs at runtime from icon resource arrays. It keeps one
 * selectedIndex that taps, pager swipes and calls from code all update. setItems must run first,
 * because it creates the icon and dot views; every selection path then sets selectedIndex and
 * calls updateIcons to redraw. Only a tap or setSelectedItem notifies the listener, while
 * onPageSelected and selectItem redraw without notifying it.
 */
package com.pribeno.optimizer.clean.ui.v.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Bottom tab bar: one icon per page, the selected one with its selected icon, and an optional red
 * dot on an item. It follows the ViewPager as its page change listener and reports taps through
 * OnItemSelectedListener.
 */
public class BottomNavigationBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * These start as empty arrays rather than null, so updateIcons and selectItem simply do
     * nothing before setItems runs.
     */
    private int[] normalIcons = new int[0];
    private int[] selectedIcons = new int[0];
    private ImageView[] iconViews = new ImageView[0];
    private View[] dotViews = new View[0];
    private int selectedIndex;
    private OnItemSelectedListener listener;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * selectedIcons and showDots need at least as many entries as normalIcons, or the loop throws
     * ArrayIndexOutOfBoundsException. Calling setItems again discards the old tabs and their click
     * handlers.
     */
    public void setItems(int[] normalIcons, int[] selectedIcons, boolean[] showDots) {
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
        removeAllViews();
        iconViews = new ImageView[normalIcons.length];
        dotViews = new View[normalIcons.length];
        // This is 8 dp in pixels, truncated by the cast: density 1.5 gives 12 px and density 3
        // gives 24 px.
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < normalIcons.length; i++) {
            // An anonymous class can capture only a final or effectively final local, and the loop
            // counter changes on every pass.
            final int position = i;
            FrameLayout item = new FrameLayout(getContext());
            iconViews[i] = new ImageView(getContext());
            item.addView(iconViews[i], new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            dotViews[i] = new View(getContext());
            dotViews[i].setBackgroundDrawable(dot);
            dotViews[i].setVisibility(showDots[i] ? VISIBLE : GONE);
            item.addView(dotViews[i], new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.CENTER));
            // Moves the dot up and to the right of the item's centre by two dot sizes: at density
            // 2 the dot is 16 px wide and shifts 32 px right and 32 px up.
            dotViews[i].setTranslationX(2 * dotSize);
            dotViews[i].setTranslationY(-2 * dotSize);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItem(position);
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so four items on a 1080 px bar get 270
            // px each.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateIcons();
    }

    /**
     * Selects the item and shows or hides its red dot.
     */
    public void selectItem(int position, boolean showDot) {
        selectedIndex = position;
        // Only the upper bound is checked. selectedIndex is stored even when no dot matches, and
        // updateIcons then highlights nothing.
        if (position < dotViews.length) {
            dotViews[position].setVisibility(showDot ? VISIBLE : GONE);
        }
        updateIcons();
    }

    /**
     * Selects the item as a tap does, telling the listener.
     */
    public void setSelectedItem(int position) {
        // Redraws before calling the listener, so the bar already shows the new tab when the
        // listener runs.
        selectedIndex = position;
        updateIcons();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public int getSelectedItemIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void updateIcons() {
        for (int i = 0; i < iconViews.length; i++) {
            iconViews[i].setImageResource(i == selectedIndex ? selectedIcons[i] : normalIcons[i]);
            iconViews[i].setSelected(i == selectedIndex);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Does not call the listener. If a listener moves the pager after a tap, this method only
        // redraws and does not fire a second callback.
        selectedIndex = position;
        updateIcons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
