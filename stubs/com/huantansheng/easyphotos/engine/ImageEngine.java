// Stand-in for EasyPhotos' ImageEngine (not served): how the picker draws a thumbnail.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    /**
     * Only loadPhoto exists here; EasyPhotos' engine also declares GIF and cached-bitmap loading.
     */
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
