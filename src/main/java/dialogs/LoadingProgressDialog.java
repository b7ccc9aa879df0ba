package dialogs;

import android.content.Context;

/**
 * The reward dialog with the points progress, as the Home promo opens it.
 */
public class LoadingProgressDialog extends LoadingDialog2 {
    public LoadingProgressDialog(Context context) {
        super(context);
    }
}
