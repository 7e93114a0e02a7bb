/*
 * Shows installed apps in swipeable tabs, fills an ad slot, and drives a chain of system uninstall
 * dialogs for packages queued in UninstallHelper. onCreateView builds the tabs and pager, requests
 * an ad, and registers on the EventBus. TabPagerAdapter creates one list fragment per tab when it
 * is first needed and keeps it. Tapping the uninstall button calls uninstallNext, which opens the
 * uninstall dialog for the first pending package. onActivityResult records the outcome and calls
 * uninstallNext again, so the chain runs while the helper still reports pending packages.
 * onDestroyView releases the helper, unregisters from the bus and destroys the ad.
 */
package com.pribeno.optimizer.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.uninstall.UninstallHelper;
import com.pribeno.optimizer.app.ui.v.widgets.NativeAdView;
import com.pribeno.optimizer.util.LocalRegionChecker;
import com.pribeno.optimizer.util.PermissionUtils;
import com.pribeno.optimizer.event.PendingChangedEvent;
import com.pribeno.optimizer.event.ShowButtonEvent;
import com.pribeno.utils.analytics.StatisticManager;
import com.pribeno.utils.ads.NativeHolder;
import com.pribeno.utils.ads.NativeModel;
import com.pribeno.utils.log.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppManagerFragment extends Fragment {

    /**
     * Request code for the uninstall dialog; onActivityResult reacts only to results that carry
     * it.
     */
    public static int REQUEST_UNINSTALL = 1;
    /**
     * Filled on first use by TabPagerAdapter.getItem and reused after that, so each tab keeps one
     * list instance.
     */
    private AppListFragment mAllAppsFragment;
    private AppListFragment mUserAppsFragment;
    private AppListFragment mSystemAppsFragment;

    /**
     * pendingPackage is the package last handed to the uninstall dialog; onActivityResult reports
     * the result against it, so it must be set before uninstallPackage runs.
     */
    private ArrayList<String> pendingPackages;
    private String pendingPackage;


    private RelativeLayout adContainer;
    private NativeHolder adHolder;
    private ViewPager viewPager;
    private View uninstallButton;

    public AppManagerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + (Thread.currentThread().getName()));
        long start = System.currentTimeMillis();
        final View view = inflater.inflate(R.layout.layout_app_manager_2, container, false);

        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Tab order is user, optional all, system. TabPagerAdapter.getItem has to map positions in
        // the same order.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_user));

        // The "all" tab appears only below Android O, or when usage stats permission is granted,
        // so there are two or three tabs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || PermissionUtils.hasUsageStatsPermission(getContext())) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_all));
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_system));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the viewPager field assigned further down; tabs added above were added
                // before this listener existed, so their initial selection does not reach it.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = view.findViewById(R.id.pager);
        // The page count comes from the tabs just added (2 or 3), so the pager and the tab strip
        // stay the same length.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // A limit of 3 keeps every page (at most three) alive, so list fragments are not torn down
        // when swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Syncs pager to tabs; with the tab listener above, selection stays matched in both
        // directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        uninstallButton = view.findViewById(R.id.btn_uninstall);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallNext();
            }
        });

        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + (Thread.currentThread().getName())
        + " cost = " + (System.currentTimeMillis()-start));


        adContainer = view.findViewById(R.id.ad_container);

        boolean isLocalTargetRegion = LocalRegionChecker.isTargetRegion(getContext());

        // Starts an ad request for this slot at 320x80, passing the region flag.
        NativeModel.getInstance(getContext(), NativeModel.appManagerNative).loadAdInternal(getActivity(), 320, 80, isLocalTargetRegion);

        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + (Thread.currentThread().getName())
                + " cost = " + (System.currentTimeMillis()-start));
        // The return value is an ad that is already available, if any, and the listener handles
        // one that arrives later; both paths render by type in the same way.
        adHolder = NativeModel.getInstance(getContext(), NativeModel.appManagerNative).getNativeAd(new NativeModel.NativeListener() {
            @Override
            public void onNativeAdLoaded(NativeHolder holder) {
                adHolder = holder;
                // The callback can arrive after the host activity is gone or finishing, so nothing
                // is drawn then.
                if (adHolder == null || getActivity() == null || getActivity().isFinishing())
                    return;
                // A "fb" ad is built into a custom view. For the other four types the ad object is
                // itself a View that replaces the slot's contents. Any other type leaves the slot
                // unchanged.
                if (adHolder.type.equals("fb")) {
                    showFacebookAd((NativeAd) adHolder.ad);
                } else if (adHolder.type.equals("admob")) {
                    adContainer.removeAllViews();
                    adContainer.addView((View) adHolder.ad);
                } else if (adHolder.type.equals("adx")) {
                    adContainer.removeAllViews();
                    adContainer.addView((View) adHolder.ad);
                } else if (adHolder.type.equals("admob_banner")) {
                    adContainer.removeAllViews();
                    adContainer.addView((View) adHolder.ad);
                } else if (adHolder.type.equals("adx_banner")) {
                    adContainer.removeAllViews();
                    adContainer.addView((View) adHolder.ad);
                }
            }
        });

        // Same type dispatch for an ad returned right away by getNativeAd.
        if (adHolder != null && getActivity() != null && !getActivity().isFinishing()) {
            if (adHolder.type.equals("fb")) {
                showFacebookAd((NativeAd) adHolder.ad);
            } else if (adHolder.type.equals("admob")) {
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            } else if (adHolder.type.equals("adx")) {
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            } else if (adHolder.type.equals("admob_banner")) {
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            } else if (adHolder.type.equals("adx_banner")) {
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            }
        }


        // Paired with unregister in onDestroyView, so events are received only while this view
        // exists.
        EventBus.getDefault().register(this);

        Logger.log("xxx", "AMFragment onCreateView -- thread current id" + (Thread.currentThread().getName())
                + " cost = " + (System.currentTimeMillis()-start));
        return view;
    }

    /**
     * Re-reads the pending list on every call instead of keeping a cursor, so whatever the helper
     * now lists first is next. For example, with [a, b] pending it opens a; after a's result is
     * recorded, the next call opens whichever package the helper then lists first. An empty list
     * ends the chain without reporting.
     */
    public void uninstallNext() {
        pendingPackages = UninstallHelper.getInstance(getContext()).getPendingPackages();
        if (pendingPackages.isEmpty()) {
            return;
        }
        StatisticManager.reportUninstall("uninstall_btn");
        pendingPackage = pendingPackages.get(0);
        uninstallPackage(pendingPackage);
    }

    /**
     * Builds a NativeAdView from the ad's title, subtitle, icon and call-to-action, then puts it
     * in the slot.
     */
    private void showFacebookAd(NativeAd nativeAd) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        NativeAdView adView = new NativeAdView(getActivity());
            /*如果自定义的话就要多一步--变成显示*/
        adView.setVisibility(View.VISIBLE);
            /*设置广告标题*/
        adView.setAdTitle(nativeAd.getAdTitle());
            /*如果有副标题就先显示副标题。原因是为了防止副标题有时会为null*/
        if (nativeAd.getAdSubtitle() != null) {
            adView.setAdSubTitle(nativeAd.getAdSubtitle());
        } else {
            adView.setAdSubTitle(nativeAd.getAdSocialContext());
        }
            /*更换占位符*/
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adView.getAdIconView());
            /*设置广告动作文案*/
        adView.setAdActionText(nativeAd.getAdCallToAction());
            /*添加广告角标*/
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        // Inserted at index 0 and then brought to front so it draws above the view's other
        // children.
        adView.addView(adChoicesView, 0);
        adView.bringChildToFront(adChoicesView);
            /*注册我们自定义的View*/
        nativeAd.registerViewForInteraction(adView.getActionButton());
            /*进行显示*/
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * EXTRA_RETURN_RESULT asks the system uninstaller to return a result code, which arrives in
     * onActivityResult under REQUEST_UNINSTALL.
     */
    public void uninstallPackage(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + pkgName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, REQUEST_UNINSTALL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK marks the package uninstalled; RESULT_FIRST_USER (uninstall failed) and
        // RESULT_CANCELED mark it not uninstalled. Each of these then moves on to the next
        // package, while any other code stops the chain.
        if (requestCode == REQUEST_UNINSTALL) {
            if (resultCode == Activity.RESULT_OK) {
                UninstallHelper.getInstance(getContext()).markUninstalled(pendingPackage);
                uninstallNext();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                UninstallHelper.getInstance(getContext()).markNotUninstalled(pendingPackage);
                uninstallNext();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                UninstallHelper.getInstance(getContext()).markNotUninstalled(pendingPackage);
                uninstallNext();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", "AMFragment onResume -- thread current id" + (Thread.currentThread().getName()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view, since the helper's data was used only through this screen's
        // button and chain.
        UninstallHelper.getInstance(getContext()).release();
        EventBus.getDefault().unregister(this);
        if (adHolder != null) {
            adHolder.destroy();
        }
    }

    /**
     * Shows the uninstall button when asked. The null check covers events that arrive before the
     * button is found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowButtonEvent event) {
        if (uninstallButton != null) {
            uninstallButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PendingChangedEvent event) {
        if (uninstallButton != null) {
            // Enabled exactly when at least one package is pending, for example disabled after the
            // last one is handled.
            uninstallButton.setEnabled(UninstallHelper.getInstance(getContext()).getPendingPackages().size() > 0);
        }
    }
    
    
    /**
     * Feeds the pager one AppListFragment per tab, with a page count fixed when it is built.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (mUserAppsFragment == null) {
                        mUserAppsFragment = AppListFragment.create(1);
                    }
                    return mUserAppsFragment;
                case 1:
                    // Position 1 is the system list when the "all" tab was hidden (the inverse of
                    // the tab condition), or the all list otherwise. For example, on O without
                    // permission there are two pages: 0 is user and 1 is system, so position 2 is
                    // never asked for.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionUtils.hasUsageStatsPermission(getContext())) {
                        if (mSystemAppsFragment == null) {
                            mSystemAppsFragment = AppListFragment.create(3);
                        }
                        return mSystemAppsFragment;
                    } else {
                        if (mAllAppsFragment == null) {
                            mAllAppsFragment = AppListFragment.create(2);
                        }
                        return mAllAppsFragment;
                    }
                case 2:
                    if (mSystemAppsFragment == null) {
                        mSystemAppsFragment = AppListFragment.create(3);
                    }
                    return mSystemAppsFragment;
            }
            // Reached only for positions outside 0 to 2, which getCount never allows.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
