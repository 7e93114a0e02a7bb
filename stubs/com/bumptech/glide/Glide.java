// Stand-in for Glide 3 (com.bumptech.glide): with(context).load(model).into(imageView) puts the
// image of a local model (content:, file: or android.resource: Uri, or a file path) into the view.
// Remote URLs are not fetched (no network); the view keeps what it shows. com.bumptech.glide.e_2 is
// the same entry point under its shrunk name.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
