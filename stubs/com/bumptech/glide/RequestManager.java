// Stand-in for Glide 3's RequestManager (com.bumptech.glide): load(model) starts a request; a(model)
// is the same under its shrunk name.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public DrawableRequestBuilder load(Uri uri) {
        return new DrawableRequestBuilder(context, uri);
    }

    public DrawableRequestBuilder load(String model) {
        return new DrawableRequestBuilder(context, model);
    }

    public DrawableRequestBuilder a(Uri uri) {
        return load(uri);
    }

    public DrawableRequestBuilder a(String model) {
        return load(model);
    }
}
