/*
 * Helpers for permission checks and a short on-screen hint. The usage-stats and overlay checks ask
 * AppOpsManager about this app's uid, and isMiui looks for MIUI keys in the system build.prop.
 * showOverlayTip adds a full-screen overlay with a message and an arrow-and-switch animation; it
 * goes away on a key press, a tap, the OK button or after 3 seconds. Each of these removal paths
 * goes through removeOverlay.
 */
package com.pribeno.optimizer.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PermissionUtils {
    /**
     * Loads build.prop from the system root directory into Properties; any IOException, including
     * a missing or unreadable file, gives null.
     */
    private static Properties loadBuildProp() {
        try {
            Properties p = new Properties();
            InputStream is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            p.load(is);
            is.close();
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Below Lollipop it returns true without checking. Otherwise it returns true only when the
     * usage-stats app op is MODE_ALLOWED; any other mode, such as MODE_DEFAULT, or any exception
     * gives false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);

            try {
                int mode = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
                } else {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    mode = appOps.checkOpNoThrow("android:get_usage_stats", info.uid, info.packageName);
                }
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ex) {
                Logger.d("PermissionUtils", ex.toString());
                return false;
            }
        } else {
            return true;
        }
    }
    /**
     * True when any of three MIUI keys is present in build.prop, whatever its value; an unreadable
     * build.prop gives false.
     */
    public static boolean isMiui() {
        boolean isMui;
        Properties props = loadBuildProp();
        if (props == null) {
            isMui = false;
        } else {
            isMui = props.getProperty("ro.miui.ui.version.code", null) != null
                    || props.getProperty("ro.miui.ui.version.name", null) != null
                    || props.getProperty("ro.miui.internal.storage", null) != null;
        }
        return isMui;
    }

    /**
     * The overlay is made focusable so that its key listener receives events. Any key removes it,
     * not only back, and only the back key is consumed.
     */
    public static void showOverlayTip(Context context, String content) {
        final Context appContext = context.getApplicationContext();
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        final RelativeLayout overlayView = (RelativeLayout) LayoutInflater.from(appContext).inflate(R.layout.view_accessibility_tip, null, false);
        overlayView.setFocusable(true);
        overlayView.setFocusableInTouchMode(true);
        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.d("PermissionUtils", "onkey keyCode = " + keyCode + "KeyEvent = " + event.getAction());
                removeOverlay(windowManager, overlayView);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        TextView textView = overlayView.findViewById(R.id.accessibility_tip);
        textView.setText(content);
        Button okButton = overlayView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay(windowManager, overlayView);
            }
        });

        final ImageView iconView = overlayView.findViewById(R.id.icon_arrow);
        final Switch toggle = overlayView.findViewById(R.id.toggle);
        // The animation is built in a pre-draw listener because the arrow's height is known only
        // after measurement; the listener removes itself first so the setup runs once.
        iconView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                iconView.getViewTreeObserver().removeOnPreDrawListener(this);
                // prepare animator;
                int measuredHeight = iconView.getMeasuredHeight();
                // Slides from minus half to plus a quarter of the arrow height: a height of 40
                // gives -20 to 10, with integer division done before the conversion to float.
                PropertyValuesHolder slide = PropertyValuesHolder.ofFloat(
                        "translationX",
                        -measuredHeight / 2,
                        measuredHeight / 4);

                PropertyValuesHolder fadeIn = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(iconView, slide, fadeIn);
                animator.setDuration(1000);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // The switch is checked once the slide and fade have finished.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toggle.setChecked(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
                return true;
            }
        });

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay(windowManager, overlayView);
            }
        });

        // Uses the same KitKat split of window types as the floating window. The overlay fills the
        // screen and has no NOT_FOCUSABLE flag, so it can take focus and receive key events.
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                , PixelFormat.TRANSLUCENT
        );

        // A freshly inflated view is not attached, so this check lets addView run; an addView
        // failure is only logged, and the later removal then finds the view unattached and does
        // nothing.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !overlayView.isAttachedToWindow())) {
                windowManager.addView(overlayView, layoutParams);
            }
        } catch (Exception ex) {
            Logger.d("PermissionUtils", "ADD VIEW EXCEPTION:" + ex.toString());
        }

        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has a Looper; after 3000 ms the overlay is removed if it is still attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeOverlay(windowManager, overlayView);
            }
        }, 3000);
    }

    /**
     * Removes the view only while it is attached, so several triggers can fire without a second
     * removeView. getHandler is non-null only for an attached view, so it serves as the attachment
     * test where isAttachedToWindow is not used.
     */
    private static void removeOverlay(WindowManager windowManager, RelativeLayout overlayView) {
        if (windowManager == null || overlayView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && overlayView.isAttachedToWindow()) {
            windowManager.removeView(overlayView);
        } else if (overlayView.getHandler() != null) {
            windowManager.removeView(overlayView);
        }
    }

    /**
     * Below Marshmallow it returns true without checking. From Marshmallow on, it returns true
     * only when the system-alert-window app op is MODE_ALLOWED for this uid; any other mode or an
     * exception gives false.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                        context.getApplicationContext().getPackageName());
                Logger.d("PermissionUtils", "canDrawOverlayViews mode:" + mode);
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception ex) {
                Logger.e("PermissionUtils", "canDrawOverlayViews EXCEPTION:" + ex.toString());
            }
        }
        return false;
    }
}
