/*
 * Singleton image engine for the album picker that loads each photo Uri with Glide, center-cropped
 * to fill the thumbnail view.
 */
package app.nft.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The album picker's thumbnails through Glide.
 */
public final class GlideImageLoader implements ImageEngine {
    private static final GlideImageLoader INSTANCE = new GlideImageLoader();

    public static GlideImageLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // Glide ties the load to the given context's lifecycle, so loads stop when that screen
        // goes away.
        Glide.with(context).load(uri).centerCrop().into(imageView);
    }
}
