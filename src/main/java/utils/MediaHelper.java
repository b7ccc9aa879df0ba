/*
 * Starts the system photo picker or the camera from an activity. Results come back to that
 * activity's onActivityResult under the two request codes used here; the camera writes its photo
 * to the Uri that createCameraUri returns.
 */
package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import app.uri.UriUtils;

/**
 * Starts the system gallery and camera for a photo. The gallery answers request 199 with the
 * picked image's Uri as the result data; the camera answers request 166 and writes the photo to
 * the Uri createCameraUri returned.
 */
public class MediaHelper {
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 199);
    }

    /**
     * The photo goes to a new file in the cache folder, shared through the app's FileProvider.
     * Null when no camera app can take it.
     */
    public static Uri createCameraUri(Activity activity) {
        // The millisecond timestamp gives each capture its own file name, so a retake does not
        // overwrite an earlier photo.
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = UriUtils.getFileUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the shared Uri, which it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, 166);
        } catch (ActivityNotFoundException e) {
            return null;
        }
        return uri;
    }
}
