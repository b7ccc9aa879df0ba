// Stand-in for EasyPhotos' album builder (not served), under the name the app imports: opens the
// album screen (EasyPhotosActivity stand-in) and hands the picked photos to the callback. There is no
// puzzle, clean-up or GIF menu, so those settings change nothing.
package album;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.util.ArrayList;

import picker.ResultCallback;

public class AlbumPicker {
    private final ComponentActivity activity;

    private AlbumPicker(ComponentActivity activity) {
        this.activity = activity;
    }

    public static AlbumPicker createAlbum(ComponentActivity activity, boolean showCamera, boolean useWidth, ImageEngine engine) {
        EasyPhotosActivity.imageEngine = engine;
        return new AlbumPicker(activity);
    }

    public AlbumPicker setPuzzleMenu(boolean show) {
        return this;
    }

    public AlbumPicker setCleanMenu(boolean show) {
        return this;
    }

    public AlbumPicker setGif(boolean show) {
        return this;
    }

    public void start(ResultCallback callback) {
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("easyphotos_" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    ArrayList<Photo> photos = result.getData() == null ? null
                            : result.getData().<Photo>getParcelableArrayListExtra(EasyPhotosActivity.RESULT_PHOTOS);
                    if (result.getResultCode() == Activity.RESULT_OK && photos != null) {
                        callback.onResult(photos, false);
                    } else {
                        callback.onCancel();
                    }
                });
        launcher[0].launch(new Intent(activity, EasyPhotosActivity.class));
    }
}
