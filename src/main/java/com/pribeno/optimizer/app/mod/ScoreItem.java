/*
 * Pairs an app's package, label and icon with its battery share, so a list can sort and show them;
 * only the excluded flag can change after construction.
 */
package com.pribeno.optimizer.app.mod;

import android.graphics.drawable.Drawable;

/**
 * One app's share of the battery use, as a percent of all apps' use. Sorts with the largest share
 * first.
 */
public class ScoreItem implements Comparable<ScoreItem> {

    /**
     * Set for items never offered for saving (this app itself).
     */
    public boolean excluded;

    private final String packageName;
    private final CharSequence name;
    private final Drawable icon;
    private final double score;

    public ScoreItem(String packageName, CharSequence name, Drawable icon, double score) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.score = score;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Percent of the battery use, 0 to 100.
     */
    public double getScore() {
        return score;
    }

    @Override
    public int compareTo(ScoreItem other) {
        // The arguments are swapped to sort high to low: comparing 40 with 10 gives
        // Double.compare(10, 40), a negative value, so the 40 item comes first.
        return Double.compare(other.score, score);
    }
}
