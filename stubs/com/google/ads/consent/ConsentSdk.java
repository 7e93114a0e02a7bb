// Stand-in for the consent helper (com.google.ads.consent.ConsentSdk). checkConsent asks whether
// the user is in the EEA; hasUserChoice tells whether the consent form is not needed; showDialog
// shows the form. There is no consent server here: the device decides, from its SIM country, else
// its network country, else the default locale's country. A country of the EEA is answered later
// on the main looper with onLocationInEea and onDialogLoaded; any other with onLocationNotInEea.
// No form is needed once the user has chosen (the choice that ConsentSpUtils stores). The form is a plain dialog with the privacy policy address
// and two buttons, agree and disagree.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSdk {

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "IS", "LI", "NO");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String privacyPolicyUrl;
    private ConsentListener listener;

    private ConsentSdk(Context context, String privacyPolicyUrl) {
        this.context = context;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void checkConsent(final ConsentListener listener) {
        this.listener = listener;
        final boolean inEea = EEA.contains(country());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inEea) {
                    listener.onLocationInEea();
                    listener.onDialogLoaded();
                } else {
                    listener.onLocationNotInEea();
                }
            }
        });
    }

    private String country() {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = phone.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = phone.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ROOT);
    }

    public boolean hasUserChoice() {
        return ConsentSpUtils.hasChoice(context);
    }

    public void showDialog() {
        new AlertDialog.Builder(context)
                .setMessage(privacyPolicyUrl)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose("agreed");
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose("disagreed");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDialogClosed("closed");
                    }
                })
                .show();
        listener.onDialogOpened();
    }

    private void choose(String choice) {
        listener.onChoiceMade(choice);
        listener.onDialogClosed(choice);
    }

    public static class Builder {

        private final Context context;
        private final String privacyPolicyUrl;

        /**
         * publisherIds is dropped, since no consent server is asked here.
         */
        public Builder(Context context, String[] publisherIds, String privacyPolicyUrl) {
            this.context = context;
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public ConsentSdk build() {
            return new ConsentSdk(context, privacyPolicyUrl);
        }
    }

    /** Consent callbacks; each does nothing unless overridden. */
    public abstract static class ConsentListener {
        /**
         * This is never called by this stub, which has no server that could fail.
         */
        public void onFailed(String reason, String code) {
        }

        public void onDialogLoaded() {
        }

        public void onDialogOpened() {
        }

        public void onDialogClosed(String choice) {
        }

        public void onChoiceMade(String choice) {
        }

        public void onLocationNotInEea() {
        }

        public void onLocationInEea() {
        }
    }
}
