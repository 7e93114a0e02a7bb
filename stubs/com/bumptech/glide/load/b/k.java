// Stand-in for Glide 3's Resource under its shrunk name (com.bumptech.glide.load.b.k): c() is its
// size in bytes, d() recycles it.
package com.bumptech.glide.load.b;

public interface k<Z> {
    int c();

    void d();
}
