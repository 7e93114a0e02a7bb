// Stand-in for Glide 3's ResourceDecoder under its shrunk name (com.bumptech.glide.load.e):
// a(source, width, height) decodes a source into a resource; a() is the decoder's id.
package com.bumptech.glide.load;

import com.bumptech.glide.load.b.k;

import java.io.IOException;

public interface e<T, Z> {
    k<Z> a(T source, int width, int height) throws IOException;

    String a();
}
