/*
 * An empty class whose only content is its type.
 */
package com.pribeno.optimizer.event;

public class ChargingStateEvent {
}
