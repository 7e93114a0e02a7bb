/*
 * Gives code that has no Context the install's attribution status, read through AppSettings on
 * LitePal's application context.
 */
package com.pribeno.utils;

import com.pribeno.optimizer.settings.AppSettings;

import org.litepal.LitePalApplication;

public class AppUtils {

    /**
     * The install's attribution status ("Organic" / "Non-organic"), or null until it is known.
     */
    public static String getAttributionStatus() {
        return new AppSettings(LitePalApplication.getContext()).getAttributionStatus();
    }
}
