/*
 * Carries one flag, set once through the constructor and publicly readable.
 */
package com.pribeno.optimizer.event;

public class BoostStateEvent {
    public boolean bestStatus;

    public BoostStateEvent(boolean bestStatus) {
        this.bestStatus = bestStatus;
    }
}
