// Stand-in for Glide 3's ModelLoader under its shrunk name (com.bumptech.glide.load.c.l):
// a(model, width, height) gives the fetcher of the model's data.
package com.bumptech.glide.load.c;

import com.bumptech.glide.load.a.c;

public interface l<T, Y> {
    c<Y> a(T model, int width, int height);
}
