/*
 * Adds nothing to LoadingDialog and only passes the context on, so its look and behaviour are
 * LoadingDialog's.
 */
package dialog;

import android.content.Context;

import app.ui2.LoadingDialog;

/**
 * The loading dialog shown while the image and metadata are uploaded.
 */
public class UploadingDialog extends LoadingDialog {
    public UploadingDialog(Context context) {
        super(context);
    }
}
