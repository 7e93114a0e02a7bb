/*
 * Starts up to two Tag Manager loads for one container id and writes their results into
 * ConfContainerHolderSingleton. The default-only load runs only until a non-default load has
 * succeeded once, which is recorded in SharedPreferences. The non-default load runs on every call.
 * Its result is stored unconditionally, while the default result fills in only when no successful
 * holder is stored yet. Every successful holder gets a listener that posts an event when it
 * reports a new container.
 */
package com.pribeno.utils.remoteconf;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.pribeno.utils.events.EmptyHolder;
import com.pribeno.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads the container and stores the freshest result in ConfContainerHolderSingleton. It posts EmptyHolder
 * when a newer container becomes available, so subscribers can re-read config.
 */
public class TagManagerInitializer {
    private static final String TAG = "TagManagerInitializer";
    /**
     * The private preferences file that holds the success flag across process restarts.
     */
    private static final String PREFS_NAME = "gtmConf";
    /**
     * Written true only after a successful non-default load and never cleared in this code, so the
     * default-only load is skipped from then on.
     */
    private static final String KEY_NON_DEFAULT_SUCCEED = "non_default_succeed";

    /**
     * Both loads complete through callbacks, so right after init returns the singleton may still
     * be null and its getters return their fallbacks.
     */
    public static void init(final Context appCtx, String containerId, int defaultConfRes) {
        TagManager tagManager = TagManager.getInstance(appCtx);

        // the default container is loaded until a non-default one has loaded successfully once
        final SharedPreferences prefs =
                appCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the very first run also performs the default-only load.
        boolean nonDefaultSucceed = prefs.getBoolean(KEY_NON_DEFAULT_SUCCEED, false);
        if (!nonDefaultSucceed) {
            // This and the load below can both be in flight. A successful non-default result that
            // arrived first is fresher, so this one does not overwrite it.
            tagManager.loadContainerDefaultOnly(containerId, defaultConfRes)
                    .setResultCallback(new ResultCallback<ContainerHolder>() {
                        @Override
                        public void onResult(ContainerHolder containerHolder) {
                            Logger.log(TAG, "load default >>>>>> onResult");
                            // Stored before the status check, so a failed result replaces a
                            // previous failed holder. The getters then return their fallbacks.
                            ContainerHolder current = ConfContainerHolderSingleton.getContainerHolder();
                            if (current == null || !current.getStatus().isSuccess()) {
                                ConfContainerHolderSingleton.setContainerHolder(containerHolder);
                            }
                            // A failed default result gets no listener, so it never posts
                            // EmptyHolder.
                            if (!containerHolder.getStatus().isSuccess()) {
                                Logger.log(TAG, "load default >>>>>> failure loading container");
                                return;
                            }
                            containerHolder
                                    .setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                                        @Override
                                        public void onContainerAvailable(ContainerHolder containerHolder,
                                                                         String containerVersion) {
                                            Logger.log(TAG, "load default >>>>>> onContainerAvailable version:" + containerVersion);
                                            // The event is posted only when a container is
                                            // actually readable.
                                            if (containerHolder.getContainer() != null) {
                                                EventBus.getDefault()
                                                        .post(new EmptyHolder());
                                            }
                                        }
                                    });
                        }
                    });
        }

        // Runs on every init, whatever the flag says, so a fresher container is always requested.
        tagManager.loadContainerPreferNonDefault(containerId, defaultConfRes)
                .setResultCallback(new ResultCallback<ContainerHolder>() {
                    @Override
                    public void onResult(ContainerHolder containerHolder) {
                        Logger.log(TAG, "load prefer non default >>>>>> onResult");
                        // Stored even on failure, which can replace a successful default holder.
                        // The getters then fall back until a later success.
                        ConfContainerHolderSingleton.setContainerHolder(containerHolder);
                        if (!containerHolder.getStatus().isSuccess()) {
                            Logger.log(TAG, "load prefer non default >>>>>> failure loading container");
                            return;
                        }

                        try {
                            // apply() writes asynchronously. Any exception is caught and printed,
                            // so a preference failure cannot skip the listener registration below.
                            prefs.edit()
                                    .putBoolean(KEY_NON_DEFAULT_SUCCEED, true)
                                    .apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        containerHolder
                                .setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                                    @Override
                                    public void onContainerAvailable(ContainerHolder containerHolder,
                                                                     String containerVersion) {
                                        Logger.log(TAG, "load prefer non default >>>>>> onContainerAvailable version:" + containerVersion);
                                        // Posts only when the holder actually has a container to
                                        // read.
                                        if (containerHolder.getContainer() != null) {
                                            EventBus.getDefault()
                                                    .post(new EmptyHolder());
                                        }
                                    }
                                });
                    }
                });
    }
}
