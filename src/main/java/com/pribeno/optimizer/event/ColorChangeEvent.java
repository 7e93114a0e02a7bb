/*
 * Has no constructor, so a sender sets each public field after creating it; any int it leaves
 * unset stays 0.
 */
package com.pribeno.optimizer.event;

/**
 * The theme colours for the current memory usage: color is the start colour (toolbar, bottom bar),
 * darkColor the end colour (status bar), usage the memory usage percent and max its full scale.
 */
public class ColorChangeEvent {
    public int color;
    public int darkColor;
    public int usage;
    public int max;
}
