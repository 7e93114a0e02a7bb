/*
 * Runs the boost screen. It takes the apps to stop from RunningAppCache, or from a fresh
 * running-app list, and hands them to AppKiller. It animates while the kill runs, then shrinks the
 * header and shows the result list. AppKiller messages reach AnimationHandler, which calls
 * onBoostStart and onBoostFinished; each sets one of two flags, and tryStartAnimation goes on only
 * when both are set. From there the scale animation starts, and messages 1001 and 1002, posted
 * with delays, drive startResultSequence and then showAppList. In best status the kill still runs,
 * but the result follows from the end of the scale animation alone.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.RunningAppCache;
import com.pribeno.optimizer.app.mod.mm.AppKiller;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.a.ui.act.BActivity;
import com.pribeno.optimizer.ui.adapter.BoostResultAdapter;
import com.pribeno.optimizer.app.ui.v.widgets.AnimationHelper;
import com.pribeno.optimizer.app.ui.v.widgets.BoostRotateAnimationView;
import com.pribeno.optimizer.app.ui.v.widgets.SpringInterpolator;
import com.pribeno.optimizer.app.ui.v.widgets.StarCircleView;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BoostAnimationFragment extends Fragment {
    /**
     * Read from the best_status argument. When true, the rotate view is hidden, no counting
     * animator is built and the boost messages are not listened to.
     */
    private boolean bestStatus;
    private StarCircleView starView;
    private ImageView centerIcon, iconView;
    private AnimationHandler messageHandler;
    /**
     * iconWidth is the centre icon's width fixed in the first layout pass; animateLayout uses it
     * to place the summary after the icon has shrunk to 35%.
     */
    private int iconWidth, padding;
    private float iconSize;
    private String titleText, memoryLabel;
    private BoostRotateAnimationView rotateView;
    private TextView summaryText;
    private RelativeLayout topPanel;
    private RecyclerView recyclerView;
    private int itemSpacing;

    private AnimationHelper animationHelper;

    private List<RunningAppInfo> appList = new ArrayList<>();
    /**
     * Sum of memorySize over the selected apps. It is multiplied by 1024 wherever it is shown or
     * saved, so it is used as a count of 1024-byte units.
     */
    private long totalSize = 0;
    private ValueAnimator countAnimator;

    /**
     * Gates for tryStartAnimation: midAnimDone is set 4800 ms after the boost starts, and
     * boostFinished when AppKiller reports the end. The result animation runs only once both are
     * true, whichever comes second.
     */
    private boolean midAnimDone = false;
    private boolean boostFinished = false;

    private BoostResultAdapter appAdapter;

    /**
     * The flag goes into the arguments so onCreateView can read it back, including when the system
     * recreates the fragment.
     */
    public static BoostAnimationFragment newInstance(boolean bestStatus) {
        BoostAnimationFragment fragment = new BoostAnimationFragment();
        Bundle args = new Bundle();
        args.putBoolean("best_status", bestStatus);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The action bar stays hidden during the animation and is shown again by expandHeader.
        BActivity activity = (BActivity) getActivity();
        if (null != activity) {
            final ActionBar actionBar = activity.getSupportActionBar();
            actionBar.hide();
        }

        bestStatus = getArguments().getBoolean("best_status");
        messageHandler = new AnimationHandler(this);

        View view = inflater.inflate(R.layout.boost_animation_page, container, false);

        rotateView = view.findViewById(R.id.rotate_image);
        summaryText = view.findViewById(R.id.summary_text);
        centerIcon = view.findViewById(R.id.center_image);
        topPanel = view.findViewById(R.id.top_panel);
        iconView = view.findViewById(R.id.boost_icon);
        starView = view.findViewById(R.id.star_view);

        Resources res = getContext().getResources();
        iconSize = res.getDimensionPixelSize(R.dimen.small_round_icon);
        padding = res.getDimensionPixelSize(R.dimen.general_padding);

        titleText = getContext().getResources().getString(R.string.status_optimized);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.applist_item_spacing);

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 gets no top or side offset; each later row gets spacing above and double
        // spacing at the sides, and the last row gets double spacing below. With spacing 8, a
        // middle row gets 8 top, 16 left and right, and 8 bottom.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                outRect.top = (itemPosition == 0 ? 0 : itemSpacing);
                outRect.right = outRect.left = (itemPosition == 0 ? 0 : 2 * itemSpacing);
                outRect.bottom = (itemPosition == (count - 1) ? 2 * itemSpacing : itemSpacing);
            }
        });

        // Runs after the first layout, when view sizes are known, and removes itself first so
        // later layouts don't rerun the kill. Because it fires after onCreateView returns, appList
        // has already been filled below by the time the kill reads it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Centres the icon in the panel above the summary text. Example: a panel 600 high,
                // icon 200, padding 16 and summary 60 give (600 - 200 - 32 - 60) / 2 = 154 px
                // below the rotate view's top.
                int iconTopMargin = (topPanel.getHeight() - centerIcon.getHeight() - padding * 2 - summaryText.getHeight()) / 2;
                int iconLeftMargin = (topPanel.getWidth() - centerIcon.getWidth()) / 2;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(centerIcon.getWidth(), centerIcon.getHeight());
                params.setMargins(rotateView.getLeft() + iconLeftMargin, rotateView.getTop() + iconTopMargin, 0, 0);
                centerIcon.setLayoutParams(params);
                iconWidth = params.width;
                if (bestStatus){
                    rotateView.setVisibility(View.GONE);
                    // Kill messages go to a plain Handler, which does nothing with them, so the
                    // two boost flags are never set on this path; the scale animation started next
                    // drives the result instead.
                    AppKiller.MemoryInfoProvider.killSelectedApps(appList, new Handler());
                    totalSize=0;
                    startScaleAnimation();
                }else {
                    // AnimationHandler receives the boost-start and boost-finished messages that
                    // begin the staged sequence.
                    AppKiller.MemoryInfoProvider.killSelectedApps(appList, messageHandler);
                }

            }
        });

        // Apps cached by BoostListFragment (the user's selection) come first, and are used once. An
        // empty cache falls back to a fresh running-app list.
        if (RunningAppCache.getInstance().getApps().size() != 0) {
            appList.addAll(RunningAppCache.getInstance().getApps());
            RunningAppCache.getInstance().setApps(new ArrayList<RunningAppInfo>());
        } else {
            appList.addAll(AppKiller.MemoryInfoProvider.getRunningApps());
        }
        totalSize = 0;

        if (!bestStatus) {

            PackageManager pm = getActivity().getPackageManager();
            if (!appList.isEmpty()){
                // Only selected apps add to totalSize, but every app in the list gets its icon
                // loaded.
                for (RunningAppInfo info : appList) {
                    if (info.selected) {
                        totalSize += info.memorySize;
                    }
                    info.icon = info.getAppInfo().loadIcon(pm);
                }
            }


            // Only the selected apps are handed to the rotate view.
            List<RunningAppInfo> animatedAppList = new ArrayList<>();
            if (!appList.isEmpty()){
                for (RunningAppInfo info : appList) {
                    if (info.selected) {
                        animatedAppList.add(info);
                    }
                }
            }

            rotateView.setRunningApps(animatedAppList);

            // Counts from 0 to the freed size over 500 ms. Example: selected sizes 2048 and 1024
            // give totalSize 3072 and a final value of 3,145,728, each frame rounded and shown in
            // the counting layout. It starts only in tryStartAnimation.
            countAnimator = ValueAnimator.ofFloat(0, totalSize * 1024);
            countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (bestStatus) {
                        updateSummary(0, false);
                    } else {
                        updateSummary(Math.round((float) animation.getAnimatedValue()), true);
                    }
                }
            });
            countAnimator.setDuration(500);
        }
        return view;
    }

    private void onBoostStart() {
        Logger.log("BRFragment", "------------onBoostStart");

        // The main-looper delay keeps at least 4800 ms between the boost start and the result
        // animation, even when the kill finishes sooner.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                midAnimDone = true;
                tryStartAnimation();
                Logger.log("BRFragment", "midAnimDurationFlag = true");
            }
        }, 4800);
    }

    private void onBoostFinished() {
        Logger.log("BRFragment", "------------onBoostFinished");
        if (getContext() != null) {
            AppSettings settings = new AppSettings(getContext());
            if (null != settings) {
                long totalCleaned = settings.getTotalCleanedSize();
                // Adds this boost's freed size, in bytes, to the running total kept in
                // AppSettings.
                settings.saveTotalCleaned(totalCleaned + totalSize * 1024);
            }
        }

        boostFinished = true;
        tryStartAnimation();
    }

    private void startScaleAnimation() {

        // Springs the centre icon from 20% to full size on both axes, after an 800 ms delay and
        // over 600 ms.
        ObjectAnimator iconYAnim = ObjectAnimator.ofFloat(centerIcon, ImageView.SCALE_Y, 0.2f, 1.0f);
        ObjectAnimator iconXAnim = ObjectAnimator.ofFloat(centerIcon, ImageView.SCALE_X, 0.2f, 1.0f);

        iconYAnim.setInterpolator(new SpringInterpolator(0.2, 12));
        iconXAnim.setInterpolator(new SpringInterpolator(0.2, 12));

        iconYAnim.setStartDelay(800);
        iconXAnim.setStartDelay(800);

        iconYAnim.setDuration(600);
        iconXAnim.setDuration(600);

        if (bestStatus) {

            // Only in best status does the sequence continue from here: the end of the Y animation
            // runs expandHeader, animateLayout and showAppList at once, without the 600 ms pause
            // that message 1002 gives the other path.
            iconYAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.log("BRFragment", "animateYes------------onAnimationEnd");
                    expandHeader();
                    animateLayout();
                    showAppList();
                }
            });

        }
        iconYAnim.start();
        iconXAnim.start();

    }

    private void expandHeader() {
        BActivity activity = (BActivity) getActivity();
        if (null != activity) {
            final ActionBar actionBar = activity.getSupportActionBar();
            actionBar.show();
        }

        // Shrinks the panel to 35% of the icon height plus padding above and below. With a 200 px
        // icon and 16 px padding, the end height is 70 + 32 = 102 px; the 35% matches the scale
        // animateLayout gives the icon.
        ValueAnimator va = ValueAnimator.ofFloat(topPanel.getHeight(), centerIcon.getHeight() * 0.35f + padding * 2);
        va.setInterpolator(new DecelerateInterpolator());

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ViewGroup.LayoutParams layoutParams = topPanel.getLayoutParams();
                layoutParams.height = Math.round((float) animation.getAnimatedValue());
                topPanel.setLayoutParams(layoutParams);
            }
        });

        va.setDuration(600);
        va.start();
    }

    private void animateLayout() {

        // These locals shadow the field iconWidth: the scale animation reads this snapshot, while
        // the summary placement further down reads the field set at first layout.
        final int iconWidth = centerIcon.getWidth();
        final int iconPadding = centerIcon.getPaddingLeft();

        final int startTopMargin = centerIcon.getTop();
        final int startLeftMargin = centerIcon.getLeft();

        // Shrinks the icon through its layout width, height and padding rather than through view
        // scale, so the layout around it follows the smaller size.
        ValueAnimator iconScaleAnim = ValueAnimator.ofFloat(1f, 0.35f);
        iconScaleAnim.setInterpolator(new DecelerateInterpolator());

        iconScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();

                int r = (int) (iconWidth * scale);
                int p = (int) (iconPadding * scale);

                ViewGroup.LayoutParams layoutParams = centerIcon.getLayoutParams();
                layoutParams.width = r;
                layoutParams.height = r;
                centerIcon.setLayoutParams(layoutParams);
                centerIcon.setPadding(p, p, p, p);
            }
        });
        iconScaleAnim.setDuration(600);
        iconScaleAnim.start();

        // The summary is hidden while the icon moves and filled with its final text. It is then
        // measured with unspecified specs (0, 0), so its natural width is known for the positions
        // computed below.
        summaryText.setVisibility(View.INVISIBLE);

        if (bestStatus) {
            updateSummary(0, false);
        } else {
            updateSummary(totalSize * 1024, false);
        }

        summaryText.measure(0, 0);

        // Moves the icon up from its current top to padding; the end listener then places the
        // summary and fades it in.
        ValueAnimator va = ValueAnimator.ofInt(startTopMargin, padding);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int topSpace = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerIcon.getLayoutParams();
                layoutParams.topMargin = topSpace;
                centerIcon.setLayoutParams(layoutParams);
            }
        });
        va.setDuration(600);

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                summaryText.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // place the summary centered in the space to the right of the shrunken icon
                int leftSpace = (int) (BoostAnimationFragment.this.iconWidth * 0.35 + (topPanel.getWidth() - summaryText.getMeasuredWidth() - BoostAnimationFragment.this.iconWidth * 0.35 - padding) / 2 + padding);

                // Example: a panel 1080 wide, summary 300, field iconWidth 200 and padding 16 give
                // 70 + (1080 - 300 - 70 - 16) / 2 + 16 = 433. That is padding to the right of
                // where the icon ends (347 + 70).
                summaryParams.leftMargin = leftSpace;
                summaryParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                summaryText.setLayoutParams(summaryParams);

                ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(summaryText, "alpha", 0f, 1f);
                fadeInAnim.setInterpolator(new DecelerateInterpolator());
                fadeInAnim.setDuration(300);
                fadeInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The end margin centres icon, gap and summary as one group. With a rotate view 1080 wide,
        // summary 300, icon 200 and padding 16, it is (1080 - 300 - 70 - 16) / 2 = 347.
        ValueAnimator iconLeftAnim = ValueAnimator.ofFloat(startLeftMargin, (rotateView.getWidth() - summaryText.getMeasuredWidth() - centerIcon.getWidth() * 0.35f - padding) / 2);
        iconLeftAnim.setInterpolator(new DecelerateInterpolator());

        iconLeftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int leftSpace = Math.round((float) animation.getAnimatedValue());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerIcon.getLayoutParams();
                layoutParams.leftMargin = leftSpace;
                centerIcon.setLayoutParams(layoutParams);
            }
        });

        iconLeftAnim.setDuration(600);
        iconLeftAnim.start();
        va.start();
        // The interstitial is shown only while the activity is alive and an ad is already loaded.
        if (getActivity() != null && !getActivity().isFinishing()
                && NativeModel.getInstance(getActivity(), NativeModel.boostInInterstitial).hasAnyAdReady()) {
            NativeModel.getInstance(getActivity(), NativeModel.boostInInterstitial).showInterstitial();
        }
    }

    /**
     * Reached from message 1001. The list follows 600 ms later through message 1002, once the 600
     * ms header animations have run.
     */
    private void startResultSequence() {
        expandHeader();
        animateLayout();
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1002), 600);
    }

    private void showAppList() {
        if ((null != getActivity()) && !getActivity().isFinishing()) {
            if (null != topPanel) {
                // topPanel is taken out of this layout before it is given to the adapter, because
                // Android refuses to add a view that still has a parent.
                if (null != topPanel.getParent()) {
                    ViewGroup parent = (ViewGroup) topPanel.getParent();
                    if (null != parent) {
                        parent.removeView(topPanel);
                    }
                }
            }
            appAdapter = new BoostResultAdapter(getActivity(), topPanel);

            recyclerView.setAdapter(appAdapter);
            // A finished boost counts towards the rate dialog, which the event may then show.
            ((BActivity) getActivity()).addBoostOrCleanTimes();
            EventBus.getDefault().post(new RateUsEvent());

            StatisticManager.reportShowBoostResult(getActivity());

        }
    }

    /**
     * A positive byte count shows the size; zero or less shows the optimizing title. While
     * counting the layout is "number unit", newline, label, in the summary styles. Otherwise the
     * label comes first, then number and unit, in the result styles.
     */
    private void updateSummary(long bytes, boolean counting) {
        // Returns without drawing once the fragment has no context, since animator callbacks can
        // still arrive after it detaches.
        if (getContext() == null) return;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (bytes > 0) {
            String[] formatResult = FormatUtils.formatBytesParts(bytes);
            memoryLabel = getContext().getResources().getString(R.string.label_memory);
            TextAppearanceSpan textSpan;
            TextAppearanceSpan unitSpan;
            TextAppearanceSpan labelSpan;
            if (counting) {
                textSpan = new TextAppearanceSpan(getContext(), R.style.SpeedSummaryText);
                unitSpan = new TextAppearanceSpan(getContext(), R.style.SpeedSummaryUnit);
                labelSpan = new TextAppearanceSpan(getContext(), R.style.SpeedSummaryText);
            } else {
                textSpan = new TextAppearanceSpan(getContext(), R.style.SpeedResultText);
                unitSpan = new TextAppearanceSpan(getContext(), R.style.SpeedResultUnit);
                labelSpan = new TextAppearanceSpan(getContext(), R.style.SpeedResultText);
            }

            int start = ssb.length();
            if (!counting) ssb.append(memoryLabel);
            // While counting nothing was appended, so this span covers an empty range until it is
            // set again below.
            ssb.setSpan(textSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = ssb.length();
            ssb.append(formatResult[0]);
            ssb.setSpan(unitSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(" ").append(formatResult[1]);
            ssb.setSpan(labelSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (counting) {
                ssb.append("\n");
                start = ssb.length();
                ssb.append(memoryLabel);
                ssb.setSpan(textSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            TextAppearanceSpan titleSpan = new TextAppearanceSpan(getContext(), R.style.SpeedResultText);
            ssb.append(getContext().getResources().getString(R.string.title_phone_optimizing));
            ssb.setSpan(titleSpan, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        summaryText.setText(ssb);
    }

    private void tryStartAnimation() {
        // Called both from onBoostStart's delayed task and from onBoostFinished; only the later of
        // the two gets past this check.
        if (!boostFinished || !midAnimDone) return;

        if (null != animationHelper) {
            rotateView.startRotation();
        }
        if (null != countAnimator) {
            countAnimator.start();
        }

        startScaleAnimation();
        // Message 1001 starts the header and layout animations 1200 ms after the scale animation
        // is started.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1001), 1200);
    }

    /**
     * Static, with a weak reference, so delayed messages queued here don't hold the fragment; a
     * message that arrives after the fragment is collected is dropped.
     */
    private static final class AnimationHandler extends Handler {

        private WeakReference<BoostAnimationFragment> fragmentRef;

        public AnimationHandler(BoostAnimationFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostAnimationFragment fragment = fragmentRef.get();
            if (null == fragment) return;

            switch (msg.what) {
                // boost started
                case AppKiller.MemoryInfoProvider.MSG_BOOST_STARTED:
                    fragment.onBoostStart();
                    break;
                // Progress messages are accepted but change nothing.
                case AppKiller.MemoryInfoProvider.MSG_BOOST_PROGRESS:
                    break;
                // boost finished
                case AppKiller.MemoryInfoProvider.MSG_BOOST_FINISHED:
                    fragment.onBoostFinished();
                    break;
                // show the result header
                case 1001:
                    fragment.startResultSequence();
                    break;
                // show the result list
                case 1002:
                    fragment.showAppList();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created only in showAppList, so it can still be null here.
        if (null != appAdapter) {
            appAdapter.release();
        }
    }

}
