// Stand-in for Glide 3's DrawableRequestBuilder (com.bumptech.glide): c() is centerCrop; into(view),
// also called a(view), shows the image of a local model in the view: a file (path or file: Uri), an
// android.resource: Uri or a content: Uri. A null model, a remote URL (no network) or an image that
// can't be read leaves the view as it is; as with Glide, a failed load does not throw.
package com.bumptech.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class DrawableRequestBuilder {

    private final Context context;
    private final Object model;
    private boolean centerCrop;

    DrawableRequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public DrawableRequestBuilder c() {
        centerCrop = true;
        return this;
    }

    public void into(ImageView view) {
        Uri uri = model instanceof Uri ? (Uri) model
                : model instanceof String && !TextUtils.isEmpty((String) model)
                ? (((String) model).startsWith("/") ? Uri.fromFile(new File((String) model)) : Uri.parse((String) model))
                : null;
        if (uri == null) {
            return;
        }
        try {
            Drawable drawable = null;
            if ("android.resource".equals(uri.getScheme())) {
                Resources resources = context.getPackageManager().getResourcesForApplication(uri.getAuthority());
                List<String> path = uri.getPathSegments();
                int id = path.size() == 1 ? Integer.parseInt(path.get(0))
                        : resources.getIdentifier(path.get(1), path.get(0), uri.getAuthority());
                drawable = resources.getDrawable(id, null);
            } else if ("file".equals(uri.getScheme())) {
                drawable = toDrawable(BitmapFactory.decodeFile(uri.getPath()));
            } else if ("content".equals(uri.getScheme())) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    drawable = toDrawable(BitmapFactory.decodeStream(in));
                }
            }
            if (drawable != null) {
                if (centerCrop) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                view.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            // the load failed: the view keeps what it shows
        }
    }

    public void a(ImageView view) {
        into(view);
    }

    private Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
