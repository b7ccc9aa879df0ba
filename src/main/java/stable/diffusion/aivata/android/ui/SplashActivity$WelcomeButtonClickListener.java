package stable.diffusion.aivata.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import stable.diffusion.aivata.android.view.InstagramNftView;

import adapter.ItemAdapter;

/**
 * Starts the random pick: random items are highlighted every 200 ms for 4 seconds, then the last
 * one is shown.
 */
public class SplashActivity$WelcomeButtonClickListener implements View.OnClickListener {
    public final SplashActivity splashActivity;
    public final TextView skipText;
    public final boolean[] initialState;
    public final ArrayList images;
    public final ItemAdapter adapter;
    public final String configJson;
    public final InstagramNftView nftView;
    public final LinearLayout overlayLayout;
    public final ImageView splashImage;
    public final RelativeLayout contentLayout;

    public SplashActivity$WelcomeButtonClickListener(
        SplashActivity splashActivity,
        TextView skipText,
        boolean[] initialState,
        ArrayList images,
        ItemAdapter adapter,
        String configJson,
        InstagramNftView nftView,
        LinearLayout overlayLayout,
        ImageView splashImage,
        RelativeLayout contentLayout
    ) {
        this.splashActivity = splashActivity;
        this.skipText = skipText;
        this.initialState = initialState;
        this.images = images;
        this.adapter = adapter;
        this.configJson = configJson;
        this.nftView = nftView;
        this.overlayLayout = overlayLayout;
        this.splashImage = splashImage;
        this.contentLayout = contentLayout;
    }

    @Override
    public void onClick(View v) {
        // Blocks later grid taps, and taps on this button, from starting a second selection.
        splashActivity.clickHandled = true;
        v.setEnabled(false);
        // Hide skip text
        skipText.setVisibility(View.INVISIBLE);

        // Start random rotation
        int[] lastSelectedIndex = {-1};
        initialState[0] = false;

        // 4 seconds total duration
        new SplashActivity$WelcomeButtonClickListener$RandomRotationTimer(this, 4000, 200, lastSelectedIndex).start();
    }
}
