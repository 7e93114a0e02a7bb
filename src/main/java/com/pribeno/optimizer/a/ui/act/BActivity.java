/*
 * Base class for the app's screens. It reports app activation and statistics in onResume and
 * onPause, and shows an update dialog when the remote force-update config asks for one. It also
 * runs a rate-us dialog driven by counters in the "rate_us" shared preferences. Subclasses raise
 * the counters with addAppOpenTimes and addBoostOrCleanTimes, then call showRateDialogIfNeeded.
 * Any dismissal of the dialog resets both counters, and a "not_show_again" flag, set by every
 * button except Later, stops showRateDialogIfNeeded for good. After state is saved it calls the
 * fragment controller through reflection.
 */
package com.pribeno.optimizer.a.ui.act;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.pribeno.optimizer.app.ui.dialog.UpdateDialog;
import com.pribeno.optimizer.app.ui.v.widgets.CustomRatingBar;
import com.pribeno.optimizer.util.DeviceIdUtil;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.event.TaskEvent;
import com.pribeno.utils.AppUtils;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.events.EmptyHolder;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.config.ForceUpdateConfigure;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.pribeno.optimizer.R;

/**
 * Base activity with the rate-us dialog and the force update check.
 */
public class BActivity extends AppCompatActivity {
    /**
     * Taken from the runtime class, so log tags name the concrete subclass, not BActivity.
     */
    private final String className = getClass().getSimpleName();
    private AlertDialog rateDialog;
    /**
     * Assigned in onCreate. Every counter and flag method reads it, so none of them may run before
     * onCreate.
     */
    private SharedPreferences prefs;
    private TextView messageText;
    private TextView primaryButton;
    private TextView secondaryButton;
    /**
     * Cached reflection handles, filled on the first successful lookup so later state saves invoke
     * the method directly.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentsObject;
    /**
     * Simple class names at which the upward walk in noteFragmentStateNotSaved stops.
     */
    private String[] superClassNames = {"Activity", "FragmentActivity"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("rate_us", Context.MODE_PRIVATE);
    }

    /**
     * Returns true whenever the config is enabled with a non-empty package name, even if the
     * dialog is skipped because the activity is finishing. Returns false otherwise, including when
     * no config is loaded.
     */
    protected boolean checkForceUpdate() {
        ForceUpdateConfigure forceUpdateConfigure = ForceUpdateConfigure.getCurrentConfigure();
        if (forceUpdateConfigure != null && forceUpdateConfigure.enable && !TextUtils.isEmpty(forceUpdateConfigure
                .packageName)) {
            if (!isFinishing()) {
                StatisticManager.reportShowUpdateDialog(BActivity.this);
                FragmentManager fm = BActivity.this.getSupportFragmentManager();
                UpdateDialog dialogFragment = UpdateDialog.newInstance();
                dialogFragment.show(fm, "update_dialog");
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        StatisticManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        StatisticManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rate dialog still on screen is dismissed so it does not outlive the activity it was
        // built on.
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
    }

    public void showRateDialogIfNeeded(final Context context) {
        Logger.debug(className, "getUserCountry = " + DeviceIdUtil.getCountryCode(context));
        // Continues only when an attribution status is known and, compared case-insensitively, is
        // not "non-organic". A null status shows nothing.
        if (AppUtils.getAttributionStatus() != null && (AppUtils.getAttributionStatus() == null
                || !AppUtils.getAttributionStatus().toLowerCase().equalsIgnoreCase("non-organic"))) {
            // Devices whose country code is ID or JP never get the dialog through this path.
            if (DeviceIdUtil.getCountryCode(context).equalsIgnoreCase("ID") || DeviceIdUtil.getCountryCode(context)
                    .equalsIgnoreCase("JP")) {
                return;
            }
            // The never-again flag must be unset, and only one counter has to reach 4. For
            // example, 2 opens and 4 boost or clean runs is enough to show the dialog.
            if (!prefs.getBoolean("not_show_again", false)) {
                if (isBoostOrCleanTimesReached() || isOpenAppTimesReached()) {
                    showRateDialog(context);
                }
            }
        }
    }

    public AlertDialog getRateDialog() {
        return rateDialog;
    }

    /**
     * Builds a new dialog from view_rate_us_layout on each call unless one is already showing. It
     * starts with only a Later button, and choosing stars rewires the buttons and the message. The
     * show event is reported even when the activity is finishing, but show() itself is skipped in
     * that case.
     */
    public void showRateDialog(final Context context) {
        if (rateDialog != null && rateDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_rate_us_layout, null);

        // Every dismissal, whether by back, Later or any rating button, resets both counters, so
        // the count toward 4 starts again from zero.
        rateDialog = new AlertDialog.Builder(context, R.style.rate_dialog_style).setOnDismissListener(new
                DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetRateCounters();
            }
        }).create();

        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setView(dialogView);
        primaryButton = dialogView.findViewById(R.id.tv_primary_button);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatisticManager.reportRateUs("Later");
                // Later resets the counters but leaves not_show_again unset, so the dialog can
                // return after four more opens or runs.
                resetRateCounters();
                rateDialog.dismiss();
            }
        });
        primaryButton.setText(context.getString(R.string.later));
        primaryButton.setTextColor(Color.BLACK);

        // The secondary button keeps its layout state until a rating is picked, and then it is
        // made visible.
        secondaryButton = dialogView.findViewById(R.id.tv_secondary_button);

        messageText = dialogView.findViewById(R.id.tv_message);
        messageText.setText(context.getString(R.string.do_you_like_our_app));

        CustomRatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingChangeListener(new CustomRatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                // Ratings 1 to 4 take the feedback branch, and the number goes into its report.
                // Rating 5 takes the store branch, and any other value leaves the dialog
                // unchanged.
                switch (rating) {
                    case 1:
                        showNotFiveStarsOptions(1);
                        break;
                    case 2:
                        showNotFiveStarsOptions(2);
                        break;
                    case 3:
                        showNotFiveStarsOptions(3);
                        break;
                    case 4:
                        showNotFiveStarsOptions(4);
                        break;
                    case 5:
                        showFiveStarsOptions(5);
                        break;

                }
            }
        });
        StatisticManager.reportRateUs("dialog show");
        if (!isFinishing()) {
            rateDialog.show();
        }
    }

    private boolean isOpenAppTimesReached() {
        Log.d(className, "openAppFiveTimes " + prefs.getInt("open_app_times", 0));
        // Counts from the last reset. A missing key reads as 0, so a fresh install needs 4 opens.
        return prefs.getInt("open_app_times", 0) >= 4;
    }

    public void addAppOpenTimes() {
        Log.d(className, "addAppOpenTimes");
        int times = prefs.getInt("open_app_times", 0);
        // Stores the incremented value with apply(), which writes to disk in the background.
        prefs.edit().putInt("open_app_times", times + 1).apply();
    }

    private boolean isBoostOrCleanTimesReached() {
        Log.d(className, "boostOrCleanFiveTimes" + prefs.getInt("boost_or_clean_times", 0));
        return prefs.getInt("boost_or_clean_times", 0) >= 4;
    }

    public void addBoostOrCleanTimes() {
        int times = prefs.getInt("boost_or_clean_times", 0);
        prefs.edit().putInt("boost_or_clean_times", times + 1).apply();
    }

    /**
     * Two separate edits, each applied on its own. Both counters go back to 0.
     */
    public void resetRateCounters() {
        prefs.edit().putInt("boost_or_clean_times", 0).apply();
        prefs.edit().putInt("open_app_times", 0).apply();
    }

    public void disableRateDialog() {
        // Only showRateDialogIfNeeded reads this flag. A direct showRateDialog call ignores it.
        prefs.edit().putBoolean("not_show_again", true).apply();
    }

    /**
     * Switches the dialog to the five-star state: the primary button becomes Rate and the
     * secondary button appears as a cancel. Both buttons set the never-again flag.
     */
    private void showFiveStarsOptions(int number) {
        final Context context = primaryButton.getContext();
        primaryButton.setText(context.getString(R.string.rate));
        primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                StatisticManager.reportRateUs("Five Stars");
                // dismiss() runs the dismiss listener, which resets the counters.
                // disableRateDialog then sets the flag.
                rateDialog.dismiss();
                disableRateDialog();

                final Context context = view.getContext();
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of history once the user leaves it.
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });

        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.reportRateUs("Five Stars Cancel");
                rateDialog.dismiss();
                disableRateDialog();
            }
        });
        messageText.setText(context.getString(R.string.give_us_a_rate));
        primaryButton.setTextColor(context.getResources().getColor(R.color.color_2959FF));
    }

    /**
     * Shared by ratings 1 to 4. The rating is captured in the report string, for example "Not Five
     * Stars Num = 3".
     */
    private void showNotFiveStarsOptions(final int number) {
        final Context context = primaryButton.getContext();
        primaryButton.setText(context.getString(R.string.feedback_to_us));
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                StatisticManager.reportRateUs("Not Five Stars Num = " + number);
                rateDialog.dismiss();
                disableRateDialog();
                // Opens an email chooser using a SENDTO mailto intent addressed to the feedback
                // mailbox.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "feedback@mail.example", null));
                v.getContext().startActivity(Intent.createChooser(emailIntent, v.getContext().getResources()
                        .getString(R.string.send_email)));
            }
        });

        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager.reportRateUs("Not Five Stars Cancel");
                rateDialog.dismiss();
                disableRateDialog();
            }
        });
        messageText.setText(context.getString(R.string.give_us_a_feed_back));
        primaryButton.setTextColor(context.getResources().getColor(R.color.color_2959FF));
    }

    /**
     * Debounces: each event removes any pending message 0 and schedules a new one 500 ms later. A
     * burst of events therefore shows the overlay tip once, 500 ms after the last event.
     */
    @Subscribe
    public void onEvent(TaskEvent event) {
        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }


    /**
     * Runs the force-update check on the main thread and ignores its boolean result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyHolder event) {
        Logger.debug(className, "TagManagerInit" + event);
        checkForceUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has saved state, so the fragment controller is marked as not saved
        // after saving has finished.
        noteFragmentStateNotSaved();
    }

    // Calls the fragment controller's noteStateNotSaved() through reflection after the state was saved
    private void noteFragmentStateNotSaved() {
        // Below Honeycomb this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            // Fast path once the field value and method have been cached by an earlier call.
            if (noteStateNotSavedMethod != null && fragmentsObject != null) {
                noteStateNotSavedMethod.invoke(fragmentsObject);
                return;
            }

            // Walks up from the concrete class until the simple name is "Activity" or
            // "FragmentActivity". For subclasses of this AppCompatActivity, FragmentActivity is
            // met first.
            Class superClass = getClass();
            do {

                superClass = superClass.getSuperclass();

            } while (!(superClassNames[0].equals(superClass.getSimpleName())
                    || superClassNames[1].equals(superClass.getSimpleName())));

            // Reads the private "mFragments" field declared on that class, through a field made
            // accessible.
            Field fragmentMgrField = findField(superClass, "mFragments");
            if (fragmentMgrField != null) {
                fragmentsObject = fragmentMgrField.get(this);
                noteStateNotSavedMethod = findMethod(fragmentsObject, "noteStateNotSaved");

                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentsObject);
                }

            }

        } catch (Exception ex) {
        }
    }


    /**
     * Looks for the declared field on cls only and makes it accessible. Throws
     * NoSuchFieldException for a null class or a name it does not declare.
     */
    private Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        if (cls == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } finally {
            cls = cls.getSuperclass();
        }
    }


    /**
     * Walks from the object's class up toward Object and returns the first declared method,
     * private ones included, that matches the name and parameter types. Returns null if no class
     * declares it.
     */
    private Method findMethod(Object obj, String methodName, Class<?>... parameterTypes) {
        Method method = null;

        Class cls = obj.getClass();

        while (cls != Object.class) {

            try {
                method = cls.getDeclaredMethod(methodName, parameterTypes);
                break;
            } catch (Exception ex) {

                cls = cls.getSuperclass();
            }
        }

        return method;
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Messages 0 and 3 each show
     * an overlay tip built from a string resource formatted with the app name, and any other code
     * is ignored.
     */
    protected Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PermissionUtils.showOverlayTip(getApplicationContext(), getString(2131689519, getString
                            (R.string
                                    .app_name)));
                    break;
                case 3:
                    PermissionUtils.showOverlayTip(getApplicationContext(), getString(2131689768, getString
                            (R.string
                                    .app_name)));
                    break;
                default:
                    break;
            }
        }
    };

}
