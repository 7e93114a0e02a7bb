// Stand-in for Glide 3's DrawableResource under its shrunk name
// (com.bumptech.glide.load.resource.a.a_2): a resource holding the drawable a.
package com.bumptech.glide.load.resource.a;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.b.k;

public abstract class a_2<T extends Drawable> implements k<T> {

    protected final T a;

    public a_2(T drawable) {
        a = drawable;
    }
}
