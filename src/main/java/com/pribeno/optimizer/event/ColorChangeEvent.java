package com.pribeno.optimizer.event;

/**
 * The theme colours for the current memory usage: color/backgroundColor is the start colour,
 * darkColor/statusColor the end colour, latestColor the usage and max its full scale.
 */
public class ColorChangeEvent {
    public int color;
    public int darkColor;
    public int statusColor;
    public int backgroundColor;
    public int latestColor;
    public int max;
}
