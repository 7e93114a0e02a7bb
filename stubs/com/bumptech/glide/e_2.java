// Stand-in for Glide 3's Glide under its shrunk name (com.bumptech.glide.e_2): a(context) is with.
package com.bumptech.glide;

import android.content.Context;

public final class e_2 {

    private e_2() {
    }

    public static RequestManager a(Context context) {
        return Glide.with(context);
    }
}
