// Stand-in for EasyPhotos' entry point (not served): createAlbum hands out the album builder.
package com.huantansheng.easyphotos;

import androidx.activity.ComponentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    public static AlbumBuilder createAlbum(ComponentActivity activity, boolean showCamera, boolean useWidth, ImageEngine engine) {
        return AlbumBuilder.createAlbum(activity, showCamera, useWidth, engine);
    }
}
