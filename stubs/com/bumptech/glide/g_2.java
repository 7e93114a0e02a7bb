// Stand-in for Glide 3's Priority under its shrunk name (com.bumptech.glide.g_2): how urgent a load
// is.
package com.bumptech.glide;

public enum g_2 {
    IMMEDIATE, HIGH, NORMAL, LOW
}
