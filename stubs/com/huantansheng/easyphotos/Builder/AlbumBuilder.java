// Stand-in for EasyPhotos' album builder (not served), as EasyPhotos.createAlbum hands it out: opens the
// album screen (EasyPhotosActivity stand-in) and hands the picked photos to the callback. There is no
// puzzle, clean-up or GIF menu, so those settings change nothing.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.util.ArrayList;

public class AlbumBuilder {
    private final ComponentActivity activity;

    private AlbumBuilder(ComponentActivity activity) {
        this.activity = activity;
    }

    /**
     * showCamera and useWidth are ignored here; in EasyPhotos the first adds a camera entry to the
     * album.
     */
    public static AlbumBuilder createAlbum(ComponentActivity activity, boolean showCamera, boolean useWidth, ImageEngine engine) {
        EasyPhotosActivity.imageEngine = engine;
        return new AlbumBuilder(activity);
    }

    public AlbumBuilder setPuzzleMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean show) {
        return this;
    }

    public AlbumBuilder setGif(boolean show) {
        return this;
    }

    public void start(SelectCallback callback) {
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("easyphotos_" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    ArrayList<Photo> photos = result.getData() == null ? null
                            : result.getData().<Photo>getParcelableArrayListExtra(EasyPhotosActivity.RESULT_PHOTOS);
                    if (result.getResultCode() == Activity.RESULT_OK && photos != null) {
                        // isOriginal is always false, since this picker offers no choice of the
                        // original file.
                        callback.onResult(photos, false);
                    } else {
                        callback.onCancel();
                    }
                });
        launcher[0].launch(new Intent(activity, EasyPhotosActivity.class));
    }
}
