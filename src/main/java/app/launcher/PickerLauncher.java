/*
 * Wraps the EasyPhotos album builder so that activities and fragments open it the same way, taking
 * the camera switch and image engine from PhotoConfig's static settings.
 */
package app.launcher;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.EasyPhotos;
import app.photo.config.PhotoConfig;
import com.huantansheng.easyphotos.callback.SelectCallback;

/**
 * Opens the album picker and hands the picked photos to a callback rather than to
 * onActivityResult.
 */
public final class PickerLauncher {
    private final ComponentActivity activity;

    private PickerLauncher(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PickerLauncher forActivity(FragmentActivity activity) {
        return new PickerLauncher(activity);
    }

    public static PickerLauncher forFragment(Fragment fragment) {
        // requireActivity throws if the fragment is not attached, so call this only while it is.
        return new PickerLauncher(fragment.requireActivity());
    }

    public void launch(SelectCallback callback) {
        // PhotoConfig is read when launch runs, not at construction, so later changes still apply;
        // imageEngine must be set before this.
        EasyPhotos.createAlbum(activity, PhotoConfig.cameraEnabled, false, PhotoConfig.imageEngine).start(callback);
    }
}
