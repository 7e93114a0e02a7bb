// Stand-in for Google Tag Manager v4's ContainerHolder (com.google.android.gms.tagmanager): holds
// the container a load gave. There is no server: refresh() loads the container again from the
// resource the app ships and tells the listener that it is available.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final TagManager tagManager;
    private final int resourceId;
    private Container container;
    private ContainerAvailableListener listener;

    ContainerHolder(TagManager tagManager, int resourceId, Container container) {
        this.tagManager = tagManager;
        this.resourceId = resourceId;
        this.container = container;
    }

    public Status getStatus() {
        return new Status(container != null);
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        Container loaded = tagManager.load(resourceId);
        if (loaded == null) {
            return;
        }
        container = loaded;
        if (listener != null) {
            // Passes the refresh time, as text, where the SDK passes the container's version.
            listener.onContainerAvailable(this, String.valueOf(loaded.getLastRefreshTime()));
        }
    }
}
