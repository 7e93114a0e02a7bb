// Stand-in for Glide 3's DataFetcher under its shrunk name (com.bumptech.glide.load.a.c):
// a(priority) loads the data, b() is its id, a() cleans up, c() cancels.
package com.bumptech.glide.load.a;

import com.bumptech.glide.g_2;

public interface c<T> {
    T a(g_2 priority) throws Exception;

    String b();

    void a();

    void c();
}
