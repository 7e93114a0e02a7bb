/*
 * Callback contract with one no-argument method, onRemove.
 */
package com.pribeno.optimizer.app.mod;

/**
 * Told when the power boost overlay is taken off the screen.
 */
public interface BoostRemovalListener {
    void onRemove();
}
