/*
 * Carries one public flag, false until the sender sets it.
 */
package com.pribeno.optimizer.event;

public class ScrollEvent {
    public boolean scrolled;
}
