/*
 * Dialog that shows task progress and, when given a loaded native ad, that ad's headline.
 */
package adview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import stable.diffusion.aivata.android.R;

/**
 * Progress shown while a task runs, with the preloaded native ad (AdTracker.loadNativeAd) under
 * it when there is one.
 */
public class TaskProgressDialog extends Dialog {
    public TaskProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_progress);
    }

    /**
     * Shows the dialog; a null ad leaves the ad line hidden.
     */
    public void showNativeAd(NativeAd ad) {
        // show() comes first because the first show runs onCreate, which sets the content view;
        // before that, findViewById would find no headline.
        show();
        TextView headline = findViewById(R.id.tv_native_ad_headline);
        // Visibility is set on every call, so showing the dialog again with null hides a previous
        // ad's headline.
        headline.setVisibility(ad == null ? View.GONE : View.VISIBLE);
        if (ad != null) {
            headline.setText(ad.getHeadline());
        }
    }
}
