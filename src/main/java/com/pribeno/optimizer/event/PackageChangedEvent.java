package com.pribeno.optimizer.event;

/**
 * A row of the app manager changed; its pending list may have changed with it.
 */
public class PackageChangedEvent extends PendingChangedEvent {
}
