/*
 * Shows a small draggable overlay window with the memory-used percentage as a colored ring, or a
 * temperature text in detail mode, and opens HMActivity when tapped. Callers get the singleton,
 * call init with a Context, then call show and hide; show returns at once if init was not called.
 * While the window is shown, a Timer polls memory on its own thread and posts a message to a
 * main-looper Handler, which redraws the views. Touch handling moves the window while dragging,
 * snaps it to the nearer side on release, and stores the position in AppSettings.
 */
package com.pribeno.optimizer.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.a.ui.act.HMActivity;
import com.pribeno.optimizer.app.ui.v.widgets.CycleProgressView;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.AdUtils;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;
import com.pribeno.utils.remoteconf.config.FloatingWindowConfigure;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowManager implements View.OnTouchListener {

    /**
     * When true, updateProgress shows the temperature layout instead of the ring, and a tap opens
     * the Cooler target instead of Boost.
     */
    private boolean detailShown;

    private static FloatingWindowManager instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private ValueAnimator animator;
    private LinearLayout rootView;
    private TextView percentText;
    private LinearLayout detailLayout;
    private TextView sizeText;
    private CycleProgressView progressView;
    private Context context;


    /**
     * Position last read from AppSettings in show; -1 in a coordinate is treated as no stored
     * value.
     */
    private static int savedX;
    private static int savedY;

    /**
     * Ring fill colors picked by updateProgress: below 60 colorSafe, 60 to 79 colorWarn, 80 and
     * above colorDanger.
     */
    private final int colorSafe = Color.parseColor("#4185f2");
    private final int colorWarn = Color.parseColor("#ff9736");
    private final int colorDanger = Color.parseColor("#ea1a62");

    /**
     * Latest snapshot written by refreshMemory on the Timer thread.
     */
    private ActivityManager.MemoryInfo memoryInfo;

    private AppSettings settings;

    /**
     * Redraws at once with the last cached percentage, so a mode switch does not wait for the next
     * poll; it touches views, so it must run on the main thread.
     */
    public void setDetailMode(boolean detail) {
        detailShown = detail;
        updateProgress(usedPercent);
    }


    /**
     * Runs on the Timer thread, so it only computes the percentage and leaves drawing to the
     * main-looper handler through INIT_STATE. A null snapshot skips the update and the last value
     * stays on screen.
     */
    private void refreshMemory() {
        memoryInfo = AppKiller.MemoryInfoProvider.getMemoryInfo();
        if (memoryInfo != null) {
            usedPercent = FormatUtils.usagePercent(memoryInfo);
            handler.sendEmptyMessage(INIT_STATE);
        }
    }

    /**
     * Written by the Timer thread and read by the handler; 0 until the first successful poll.
     */
    private int usedPercent;

    /**
     * Every view is null-checked because this can run before show has inflated the layout, for
     * example through setDetailMode right after init. Example: 75 sets colorWarn and a ring at 75.
     */
    private void updateProgress(int usedPercent) {
        if (percentText != null) {
            percentText.setText(String.valueOf(usedPercent));
        }
        if (progressView != null) {
            int color;
            if (usedPercent >= 80) {
                color = colorDanger;
            } else if (usedPercent >= 60) {
                color = colorWarn;
            } else {
                color = colorSafe;
            }
            progressView.setFillColor(color);
            progressView.setProgress(usedPercent);
        }

        if (context !=null) {
            if (detailLayout != null && progressView != null) {
                // The temperature is read from AppSession on every redraw. The ring becomes
                // INVISIBLE rather than GONE, so it still reserves its layout space while the
                // detail text is shown.
                if (detailShown) {
                    sizeText.setText(
                            TemperatureUtils.formatTemperature(
                                    context,
                                    com.pribeno.optimizer.app.mod.AppSession.getInstance().getCpuTemperature(),
                                    false));
                    detailLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.INVISIBLE);
                } else {
                    detailLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Returns the shared instance and creates it on the first call; show still does nothing until
     * init has supplied a context.
     */
    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    private FloatingWindowManager() {

    }

    /**
     * Stores the context that is later used for settings, inflation, the WindowManager and
     * starting HMActivity, and converts the 8 dp drag threshold to pixels. A later call replaces
     * these but keeps a rootView that was already inflated.
     */
    public void init(Context context) {
        Logger.d(TAG, "init");
        this.context = context;
        settings = new AppSettings(this.context);
        this.windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        touchSlop = AdUtils.dpToPx(this.context, 8);
    }

    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    private final int INIT_STATE = 1;

    /**
     * Bound to the main looper, so updateProgress runs on the UI thread whichever thread sends the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_STATE:
                    updateProgress(usedPercent);
                    break;
            }
        }
    };

    /**
     * Showing is tracked by the refresh timer, not by view attachment: the timer is created only
     * right after addView and is cleared by hide.
     */
    public boolean isShowing() {
        return refreshTimer != null;
    }

    /**
     * Returns early, in this order, when init was not called, when the remote config or the user
     * setting turns the window off, when it is already showing, or on API 25 and later. The layout
     * is inflated once and reused across show and hide cycles.
     */
    public void show() {
        if (context == null) {
            return;
        }
        if (!FloatingWindowConfigure.enableFloatingWindow()) {
            Logger.d(TAG, "tag function floating disable");
            return;
        }

        if (!new AppSettings(context).isFloatingWindowEnabled()) {
            Logger.d(TAG, "setting floating disable");
            return;
        }

        if (isShowing()) {
            Logger.d(TAG, "already showing");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Logger.d(TAG, "sdk 25 not support two toast");
            return;
        }
        Logger.d(TAG, "show floating");

        if (rootView == null) {
            rootView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.view_floating_window, null, false);
            rootView.setOnTouchListener(this);
            percentText = rootView
                    .findViewById(R.id.view_floating_window_percent);
            detailLayout = rootView.findViewById(R.id.floating_window_detail_layout);
            sizeText = rootView.findViewById(R.id.size_text);
            progressView = rootView.findViewById(R.id.view_floating_window_progress_bar);
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // TYPE_PHONE is used below KitKat and TYPE_TOAST from KitKat on. NOT_FOCUSABLE with
        // NOT_TOUCH_MODAL lets the window take touches inside its bounds while key input and
        // outside touches go to whatever is beneath.
        final int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Copies the stored position into the static fields before the defaults are applied.
        if (settings != null) {
            int[] floatingWindowPosition = settings.getSavedPosition();
            savedX = floatingWindowPosition[0];
            savedY = floatingWindowPosition[1];
        }

        // Example: with savedX and savedY both -1 on a 1920-pixel-tall screen, the window starts
        // at x 0 and y 768 (1920 × 0.4).
        if (savedX != -1) {
            layoutParams.x = savedX;
        } else {
            layoutParams.x = 0;
        }
        if (savedY != -1) {
            layoutParams.y = savedY;
        } else {
            layoutParams.y = (int) (displayMetrics.heightPixels * 0.4);
        }

        // Writes the resolved position back, so the defaults become the stored position from then
        // on.
        if (settings != null) {
            settings.savePosition(layoutParams.x, layoutParams.y);
        }

        if (windowManager != null) {
            boolean viewAdded = true;
            // isAttachedToWindow exists only from KitKat, so older devices always add the view;
            // newer ones add it only when it is not attached, which avoids adding the same view
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView != null) {
                viewAdded = rootView.isAttachedToWindow();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !viewAdded)) {
                windowManager.addView(rootView, layoutParams);
                windowManager.updateViewLayout(rootView, layoutParams);
                rootView.setOnTouchListener(this);
                // The timer starts only here, after addView, so isShowing turns true only once the
                // view has been added; the first poll comes after 500 ms, then every 2000 ms.
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        refreshMemory();
                    }
                }, 500, 2000);

            }
        }

    }

    /**
     * Non-null exactly while the window counts as showing; isShowing and hide depend on this.
     */
    private Timer refreshTimer;

    private final static String TAG = "FloatingWindowUtil";

    /**
     * Does nothing unless the timer exists, so a second call is a no-op. Cancelling the timer
     * stops the polling, and the view is removed only while attached (always below KitKat); the
     * inflated views stay cached for the next show.
     */
    public void hide() {
        Logger.d(TAG, "stopFloatingWindow");
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            if (rootView != null) {
                boolean viewAdded = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    viewAdded = rootView.isAttachedToWindow();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && viewAdded)) {
                    windowManager.removeView(rootView);
                }
            }
        }
    }


    /**
     * Moves layoutParams.x from start to end over 1000 ms with deceleration and pushes each frame
     * to the WindowManager. updateViewLayout failures are only logged, which covers frames that
     * arrive after the view was removed. The final x is saved before the animation starts, so a
     * new touch that cancels it still leaves end as the stored x.
     */
    private void animateToEdge(float start, float end) {
        Logger.d(TAG, "playEndAnimation:" + end);
        if (rootView == null) {
            Logger.d(TAG, "null rootView!!!");
            return;
        }
        animator = ValueAnimator.ofFloat(start, end);
        Logger.d(TAG, "endPressAnimation  start:" + start + "end:" + end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (layoutParams == null || windowManager == null) {
                    return;
                }
                layoutParams.x = (int) value;
                try {
                    windowManager.updateViewLayout(rootView, layoutParams);
                } catch (IllegalArgumentException ex) {
                    Logger.d(TAG, ex.toString());
                }
            }
        });
        if (settings != null) {
            settings.savePosition(
                    (int) end,
                    layoutParams.y);
        }
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    private final float animationFactor = 0.5f;

    /**
     * Raw screen coordinates of the last ACTION_DOWN and of the current event, used to measure how
     * far the finger moved.
     */
    float downX;
    float downY;
    float touchX;
    float touchY;
    /**
     * Drag threshold in pixels, set by init; it stays 0 if init was never called.
     */
    private int touchSlop;

    private boolean isDragging = false;

    /**
     * ACTION_DOWN records the start and cancels any running edge animation. ACTION_MOVE becomes a
     * drag once either axis moves past touchSlop, and from then on it centers the window on the
     * finger. ACTION_UP either launches HMActivity for a tap or snaps a drag to the nearer side.
     * Other actions, such as ACTION_CANCEL, return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != this.rootView) {
            return false;
        }
        touchX = event.getRawX();
        touchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = touchX;
                downY = touchY;
                isDragging = false;
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                Logger.d(TAG, "============>down-----startX:" + downX
                        + "   startY:" + downY);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                Logger.d(TAG, "======================>up");
                if (!isDragging) {
                    Intent intent = new Intent();
                    // Cooler is chosen only when detail mode is on and its layout is actually
                    // visible; every other tap goes to Boost.
                    if (detailShown && detailLayout.getVisibility() == View.VISIBLE) {
                        StatisticManager
                                .reportClickFloatingWindow(context, "Cooler");
                        intent.setClass(context, HMActivity.class);
                        intent.putExtra("intent_goto",
                                "Cooler");
                    } else {
                        StatisticManager
                                .reportClickFloatingWindow(context, "Boost");
                        intent.setClass(context, HMActivity.class);
                        intent.putExtra("intent_goto",
                                "Boost");
                    }
                    // NEW_TASK is needed because the stored context is not necessarily an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("entry_point",
                            "FloatingWindow");
                    context.startActivity(intent);
                } else {
                    isDragging = false;
                    DisplayMetrics displayMetrics = context.getResources()
                            .getDisplayMetrics();
                    Logger.d(TAG, "X:" + layoutParams.x + "   width:"
                            + displayMetrics.widthPixels);
                    // Example: on a 1080-pixel-wide screen, x 600 is past 540 and animates to
                    // 1080, while x 300 animates to 0.
                    if (layoutParams.x > displayMetrics.widthPixels / 2) {
                        animateToEdge(layoutParams.x, displayMetrics.widthPixels);
                    } else {
                        animateToEdge(layoutParams.x, 0);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // The bitwise OR keeps isDragging set once it becomes true in a gesture; it is
                // cleared only by the next ACTION_DOWN or ACTION_UP. Example: with touchSlop 24, a
                // 30-pixel sideways move starts the drag.
                isDragging = isDragging
                        | Math.abs(touchY - downY) > touchSlop
                        | Math.abs(touchX - downX) > touchSlop;
                if (isDragging) {
                    if (layoutParams == null || windowManager == null) {
                        return true;
                    }
                    // Centers the view under the finger: a view 100 pixels wide at raw x 500 gets
                    // x 450.
                    this.layoutParams.x = (int) (touchX - this.rootView
                            .getWidth() / 2);
                    this.layoutParams.y = (int) (touchY - this.rootView
                            .getHeight() / 2);
                    Logger.d(TAG, event.getX() + "  rawX:" + touchX
                            + "   X:" + layoutParams.x
                            + "   y:" + layoutParams.y);
                    try {
                        windowManager.updateViewLayout(this.rootView,
                                this.layoutParams);
                    } catch (IllegalArgumentException ex) {
                        Logger.d(TAG, ex.toString());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Decides from the current remote config whether the window qualifies. A disabled config gives
     * false, and so does a maxVersionCode other than -1 that is below the fixed value 40. After
     * that, the stored attribution status and media source must each equal some entry of their
     * filter, ignoring case. A null filter accepts anything, while a null stored value fails any
     * non-null filter. Example: filter ["Organic"] with attribute "organic" matches.
     */
    public boolean shouldShow() {
        boolean hit;
        FloatingWindowConfigure configure = FloatingWindowConfigure.getCurrentConfigure();
        Logger.d(TAG, "--------checkIfMeetCondition:" + configure);
        if (configure.enable) {
            if (configure.maxVersionCode != -1) {
                int max = configure.maxVersionCode;
                int cur = 40;
                if (cur > max) {
                    return false;
                }
            }
            String attribute = null;
            String mediaSource = null;
            if (settings != null) {
                attribute = settings.getAttributionStatus();
            }
            if (settings != null) {
                mediaSource = settings.getMediaSource();
            }
            Logger.d(TAG, "attribute:" + attribute + ", mediaSource:" + mediaSource);

            boolean isAttrMatch = false;
            if (configure.attributeFilter != null) {
                for (String s : configure.attributeFilter) {
                    if (s != null && attribute != null && s.toLowerCase().equals(attribute.toLowerCase())) {
                        isAttrMatch = true;
                        break;
                    }
                }
            } else {
                isAttrMatch = true;
            }

            boolean isMediaSource = false;

            // The media source is checked only after the attribute has matched, so a failed
            // attribute leaves both flags false.
            if (isAttrMatch) {
                if (configure.mediaSourceFilter != null) {
                    for (String s : configure.mediaSourceFilter) {
                        if (s != null && mediaSource != null && s.toLowerCase().equals(mediaSource.toLowerCase())) {
                            isMediaSource = true;
                            break;
                        }
                    }
                } else {
                    isMediaSource = true;
                }
            }
            Logger.d(TAG, "isAttrMatch:" + isAttrMatch + ", isMediaSource:" + isMediaSource);
            hit = isAttrMatch && isMediaSource;
        } else {
            hit = false;
        }
        return hit;
    }
}
