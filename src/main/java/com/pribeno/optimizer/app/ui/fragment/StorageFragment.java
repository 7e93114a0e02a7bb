/*
 * Shows a storage page: a header with a diagonal gradient background and two animated counters
 * (days since first run and total cleaned size) above a list. The fragment registers on the
 * default EventBus in onCreateView and unregisters in onDestroyView. Each onResume refreshes the
 * list and rebuilds both animators from zero. setUserVisibleHint restarts them whenever the page
 * becomes visible. Color events repaint the header gradient, and rate events ask the host activity
 * for a rating dialog while the fragment is resumed.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.BoostManager;
import com.pribeno.optimizer.a.ui.act.BActivity;
import com.pribeno.optimizer.ui.adapter.StorageAdapter;
import com.pribeno.optimizer.util.FormatUtils;
import com.pribeno.optimizer.event.ColorChangeEvent;
import com.pribeno.optimizer.event.RateUsEvent;
import com.pribeno.optimizer.settings.AppSettings;
import com.pribeno.utils.log.Logger;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageFragment extends Fragment {

    private RecyclerView recyclerView;
    private StorageAdapter adapter;
    private TextView daysText;
    private TextView sizeText;
    private View headerView;

    /**
     * Both animators stay null until the first onResume, which is why setUserVisibleHint checks
     * them.
     */
    private ValueAnimator sizeAnimator;
    private ValueAnimator daysAnimator;

    public static StorageFragment newInstance() {
        return new StorageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        View root = inflater.inflate(R.layout.fragment_storage, container, false);

        headerView = root.findViewById(R.id.header);
        daysText = root.findViewById(R.id.time);
        sizeText = root.findViewById(R.id.size);

        adapter = new StorageAdapter(getContext());

        recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The gradient needs the header's measured size, so it is applied after the first layout
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getContext() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The first gradient uses BoostManager's colors; later ColorChangeEvents
                    // replace it with the event's colors.
                    int startColor = BoostManager.getInstance().getStartColor();
                    int endColor = BoostManager.getInstance().getEndColor();

                    ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                    // The gradient runs from the top-left corner to the bottom-right corner of the
                    // measured header, and CLAMP holds the end colors beyond it.
                    drawable.getPaint().setShader(new LinearGradient(0, 0, headerView.getWidth(), headerView.getHeight(), startColor, endColor, Shader.TileMode.CLAMP));

                    headerView.setBackgroundDrawable(drawable);
                }
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppSettings settings = new AppSettings(getContext());
        if (adapter != null) {
            adapter.refresh();
        }

        long firstRunTime = settings.getFirstRunTime();
        // Whole days since the first run, counting the first day as 1
        daysAnimator = ValueAnimator.ofFloat(0f, (System.currentTimeMillis() - firstRunTime) / DateUtils.DAY_IN_MILLIS + 1L);
        daysAnimator.setDuration(500);
        daysAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (daysText != null && getContext() != null) {
                    // The animated value is a Float because of ofFloat; rounding turns it into the
                    // whole number for the format string.
                    daysText.setText(getContext().getString(R.string.clean_days, Math.round((float) valueAnimator.getAnimatedValue())));
                }
            }
        });

        long size = settings.getTotalCleanedSize();
        // The unit label comes from formatBytesParts, while the animated number comes from
        // toUnitValue of the same size.
        final String unit = FormatUtils.formatBytesParts(size)[1];
        Logger.d("MFragment", "total size = " + FormatUtils.toUnitValue(size));
        sizeAnimator = ValueAnimator.ofFloat(0f, (float)FormatUtils.toUnitValue(size));
        sizeAnimator.setDuration(500);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (sizeText != null) {
                    // The pattern groups thousands and keeps at most one decimal; for example,
                    // 1234.56 animates to the text "1,234.6".
                    sizeText.setText(new DecimalFormat("#,##0.#").format(valueAnimator.getAnimatedValue()) + " "+unit);
                }
            }
        });

        // Each resume replaces both animators. The size animation starts here, and so does the
        // days animation when the page is already visible; otherwise it starts when the page
        // becomes visible.
        sizeAnimator.start();
        // The visible hint is true unless a pager has set it false, so outside a pager both
        // animations start here.
        if (getUserVisibleHint()) {
            daysAnimator.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call at the top of onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // start() replays each animation from zero every time the page becomes visible. A hint
            // that arrives before the first resume does nothing, because onResume builds and
            // starts the animators later.
            if (daysAnimator != null) {
                daysAnimator.start();
            }
            if (sizeAnimator != null) {
                sizeAnimator.start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ColorChangeEvent event) {
        if (headerView != null) {
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            // The header's current size is used, so the gradient matches the header as it is laid
            // out when the event arrives.
            drawable.getPaint().setShader(new LinearGradient(0, 0, headerView.getWidth(), headerView.getHeight(), event.color, event.darkColor, Shader.TileMode.CLAMP));

            headerView.setBackgroundDrawable(drawable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RateUsEvent event) {
        Logger.d("MFragment", "ShowRateUsDialog()...");

        // The dialog is requested only while the fragment is resumed, and the cast requires the
        // host activity to be a BActivity.
        if (isResumed()) {
            ((BActivity) getActivity()).showRateDialogIfNeeded(getActivity());
        }
    }
}
