/*
 * Starts the system gallery picker limited to images and returns the choice to the calling
 * activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the system image picker; the picked image's Uri comes back to the activity's
 * onActivityResult under request code 199.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 199;

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Callers match this code in onActivityResult, so another request in the same activity
        // that uses 199 would be mistaken for this one.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
