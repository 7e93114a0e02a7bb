/*
 * Shows a full-screen boost overlay that animates running apps being killed one by one, then takes
 * it off again. show inflates the view once and wires its close button to remove. The view is then
 * placed either into an activity's content view through attachToParent or into the window manager
 * through addToWindow, and remove detaches it from the parent it recorded. boostRunningApps drives
 * the sequence with a main-thread Handler: a finished scan starts killing, a killing message calls
 * showAppKill to slide in the app's info and fill the progress ring, and a killed message calls
 * animateAppKill and, 500 ms later, kills the next app or removes the overlay.
 */
package com.pribeno.optimizer.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.app.ui.v.widgets.CycleProgressView;
import com.pribeno.optimizer.app.ui.v.widgets.PowerBoostView;
import boost.anim.AppKillView;
import java.util.List;
import com.pribeno.optimizer.app.mod.BoostRemovalListener;
import com.pribeno.utils.log.Logger;

public class PowerBoostOverlay {
    private static String TAG = "PowerBoostViewUtils";
    private WindowManager windowManager;
    public PowerBoostView boostView;
    private AppKillView appKillView;
    private ImageView iconView;
    private TextView appNameView;
    private TextView countView;
    private CycleProgressView progressView;
    private View infoPanel;
    /**
     * Replaced by every show call and invoked first in remove; boostRunningApps uses it to stop
     * pending kill messages.
     */
    private BoostRemovalListener removalListener;
    /**
     * Built on the first showAppKill and reused, so each app's ring fills from 0 to 100 with the
     * same timing.
     */
    private ValueAnimator progressAnimator;
    /**
     * Width the info panel slides in from; only addToWindow sets it, and showAppKill falls back to
     * 1080 while it is 0.
     */
    private int screenWidth;
    /**
     * When set, remove detaches the overlay from this group instead of from the window manager.
     */
    private ViewGroup parentView;

    /**
     * Only the first call inflates and wires the view; later calls keep it and just swap the
     * listener. Call this before attachToParent or addToWindow, which both need boostView.
     */
    public void show(Context context,String tag, BoostRemovalListener removalListener) {
        this.removalListener = removalListener;
        Context appContext = context.getApplicationContext();
        if (boostView == null) {
            boostView = (PowerBoostView) LayoutInflater.from(appContext).inflate(2131427553, null, false);
            boostView.setBackgroundResource(2131099707);
            iconView = boostView.findViewById(R.id.amb_icon);
            infoPanel = boostView.findViewById(R.id.info_panel);
            appNameView = boostView.findViewById(R.id.app_name);
            countView = boostView.findViewById(R.id.boost_count);
            progressView = boostView.findViewById(R.id.cycle);
            // Starts the ring empty; showAppKill's animator fills it.
            progressView.setProgress(0);
            AppCompatImageView close = boostView.findViewById(R.id.close);
            close.setClickable(true);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove("cancel power boost");
                }
            });

            // Added after inflation, so it is the last child and draws above the inflated content.
            appKillView = new AppKillView(appContext);
            boostView.addView(appKillView);
            boostView.setEnabled(true);
        }
    }



    /**
     * The power boost of the restart prompt: scans the running apps, then kills them one at a time
     * under the overlay laid over the activity, and takes the overlay off when done or closed.
     */
    public void boostRunningApps(Activity activity) {
        // Bound to the main looper, so the view updates in showAppKill and animateAppKill run on
        // the UI thread whichever thread sends the messages.
        final Handler killHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppKiller.MemoryInfoProvider.MSG_SCAN_FINISHED) {
                    List<RunningAppInfo> apps = AppKiller.MemoryInfoProvider.getRunningApps();
                    // With no running apps the overlay comes off at once instead of waiting for
                    // kill messages.
                    if (apps.isEmpty()) {
                        remove("nothing to boost");
                        return;
                    }
                    AppKiller.MemoryInfoProvider.prepareKillApps(apps, this, 1000);
                    AppKiller.MemoryInfoProvider.killNextApp();
                } else if (msg.what == AppKiller.MemoryInfoProvider.MSG_APP_KILLING) {
                    showAppKill((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == AppKiller.MemoryInfoProvider.MSG_APP_KILLED) {
                    animateAppKill();
                    // arg1 is the zero-based index and arg2 the total, as showAppKill reads them;
                    // with arg1 2 and arg2 3 this is the last app.
                    final boolean last = msg.arg1 + 1 >= msg.arg2;
                    // Waits 500 ms, the same length as the slide-in and ring animations, before
                    // moving to the next app or removing the overlay.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (last) {
                                remove("power boost finished");
                            } else {
                                AppKiller.MemoryInfoProvider.killNextApp();
                            }
                        }
                    }, 500);
                }
            }
        };
        show(activity, "PowerBoost", new BoostRemovalListener() {
            @Override
            public void onRemove() {
                // Dropping every queued message and delayed runnable keeps a pending killNextApp
                // from running after the overlay is gone, whether it was closed by the button or
                // finished.
                killHandler.removeCallbacksAndMessages(null);
                AppKiller.MemoryInfoProvider.finishKilling();
            }
        });
        // Must follow show, which inflates boostView; attaching here also records parentView, so
        // remove detaches from the content view.
        attachToParent(activity.findViewById(android.R.id.content));
        // The scan starts only after the overlay is attached, so its results arrive with the
        // overlay already shown.
        AppKiller.MemoryInfoProvider.startQuery(killHandler);
    }

    public void addToWindow(Context context){
        Context appContext = context.getApplicationContext();
        if (windowManager == null){
            windowManager  = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
        }
        // Detaches first if already added, so the addView below does not get a view the window
        // manager already holds; at once, so the view no longer reads as attached.
        if (windowManager !=null&&boostView!=null&& boostView.isAdded()){
            windowManager.removeViewImmediate(boostView);
        }
        // Records the display width for showAppKill's slide-in.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        if (dm != null) {
            screenWidth = dm.widthPixels;
        }

        // Below KitKat the overlay uses a phone window type; from KitKat on, a toast window type.
        int displayType=Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT? WindowManager.LayoutParams.TYPE_PHONE:WindowManager.LayoutParams.TYPE_TOAST;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, displayType,296, PixelFormat.TRANSLUCENT);
        params.gravity= Gravity.TOP;
        // View.isAttachedToWindow exists only from KitKat, so older releases add without that
        // check, while newer ones skip addView when the view is already attached.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT||
                (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&!boostView.isAttachedToWindow()))
            windowManager.addView(boostView, params);
    }

    public void attachToParent(ViewGroup parent){
        // A null parent is ignored and leaves parentView unchanged.
        if (parent==null)return;
        parentView=parent;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT||
                (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT&&!boostView.isAttachedToWindow())) {
            parent.addView(boostView);
        }
    }
    /**
     * The listener runs first on every call, even when the view is no longer added. The view then
     * leaves parentView if one was recorded, otherwise the window manager. Any exception,
     * including one from the listener, is logged and swallowed, so neither the close click nor the
     * handler sees it.
     */
    public void remove(String reason) {
        Logger.log(TAG, "removeBoostView------"+reason);
        try {
        if (removalListener!=null)
            removalListener.onRemove();
        if (boostView != null && boostView.isAdded()) {
            if (parentView!=null)
                parentView.removeView(boostView);
            else if (windowManager!=null)
                windowManager.removeView(boostView);
        }
        } catch (Exception e) {
            Logger.log(TAG, "removeBoostView------"+e.toString());
        }
    }


    /**
     * Shows one app: its icon, its name and a count such as 1/5 for index 0 of 5. It then slides
     * the info panel in from the right and fills the ring once that slide ends. A null app leaves
     * the views untouched.
     */
    public void showAppKill(RunningAppInfo pkg,int index,int allCount) {
        Logger.log(TAG, "showAppKill");
        if (pkg == null) return;

        if (iconView != null) {
            pkg.loadIcon(iconView);
            // Resets the icon's alpha, translation and scale, so every app starts from the plain
            // pose whatever an earlier kill animation left.
            iconView.setAlpha(1.0F);
            iconView.setTranslationX(0.0F);
            iconView.setTranslationY(0.0F);
            iconView.setScaleX(1.0F);
            iconView.setScaleY(1.0F);
        }

        if (appNameView != null) {
            appNameView.setVisibility(View.VISIBLE);
            appNameView.setText(pkg.appName);
        }
        if (countView != null) {
            countView.setText("" + (index+1) + "/" + allCount);
        }

        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(0, 100);
            progressAnimator.setDuration(500);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (progressView != null) {
                        progressView.setProgress((Integer) animation.getAnimatedValue());
                    }
                }
            });
        }

        // attachToParent never sets screenWidth, so the boostRunningApps path uses this fallback.
        if (screenWidth == 0) screenWidth = 1080;

        // Going from screenWidth to 0 moves the panel from just past the right edge to its
        // laid-out place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(infoPanel, View.TRANSLATION_X, screenWidth, 0F);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(500L);
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // The ring starts filling only once the panel has arrived.
            public void onAnimationEnd(Animator animation) {
                if (progressAnimator != null) {
                    progressAnimator.start();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }



    public boolean isShowing() {
        return boostView != null && boostView.isAdded() ;
    }

    /**
     * Plays the kill animation on the icon, hides the name and empties the ring, so the next
     * showAppKill fills it from 0. Nothing happens until show has built the views.
     */
    public void animateAppKill() {
        Logger.log(TAG, "animAppKill");
        if (appKillView != null) {
            if (iconView != null) {
                appKillView.animateKill(this.iconView);
            }

            if (appNameView != null) {
                appNameView.setVisibility(View.INVISIBLE);
            }

            if (progressView != null) {
                progressView.setProgress(0);
            }

        }
    }
}
