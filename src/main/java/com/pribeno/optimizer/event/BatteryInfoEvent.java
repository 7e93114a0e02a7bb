/*
 * Copies battery values into public fields; the percent is level times 100 over scale, so 45 of
 * 100 gives 45.
 */
package com.pribeno.optimizer.event;

/**
 * The battery state of one ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryInfoEvent {
    public int level;
    public int scale;
    public int plugged;
    public int health;
    public int status;
    public int temperature;
    public int voltage;
    public boolean present;
    public String technology;
    public long time;
}
