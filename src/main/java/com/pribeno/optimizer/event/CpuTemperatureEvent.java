/*
 * Carries one float reading in a public field, which is 0 until set.
 */
package com.pribeno.optimizer.event;

public class CpuTemperatureEvent {
    public float temperature;
}
