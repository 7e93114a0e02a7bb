/*
 * Formats a Celsius value in the unit chosen in AppSettings. Deltas are converted by scale only,
 * without the 32 offset, so a 10° rise shows as 18°F while a reading of 10°C shows as 50°F.
 */
package com.pribeno.optimizer.util;

import android.content.Context;

import com.pribeno.optimizer.settings.AppSettings;

public class TemperatureUtils {
    public static String formatTemperature(Context context, float temperature,boolean isDelta) {
        String t;
        AppSettings appSettings = new AppSettings(context);
        if (appSettings.getTemperatureUnit().equals("℃")) {
            t = context.getString(2131689850, temperature);
        } else {
            t = context.getString(2131689852 , isDelta? toFahrenheitDelta(temperature):celsiusToFahrenheit(temperature));
        }

        return t;
    }

    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9.0F / 5.0F + 32.0F;
    }

    public static float toFahrenheitDelta(float value){
        return value*9.0f/5.0f;
    }
}
