// Stand-in for Glide 3's Util under its shrunk name (com.bumptech.glide.i.h): a(bitmap) is the
// bitmap's size in bytes.
package com.bumptech.glide.i;

import android.graphics.Bitmap;

public final class h {

    private h() {
    }

    public static int a(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
