/*
 * Holds one long speed value; 2048 would mean 2 KiB per second.
 */
package com.pribeno.optimizer.event;

public class NetworkSpeedEvent {
    /** Bytes per second. */
    public long speed;
}
