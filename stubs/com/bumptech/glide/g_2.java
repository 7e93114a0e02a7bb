// Stand-in for Glide 3's Priority under its shrunk name (com.bumptech.glide.g_2): how urgent a load
// is; the app only names the type.
package com.bumptech.glide;

public enum g_2 {
}
