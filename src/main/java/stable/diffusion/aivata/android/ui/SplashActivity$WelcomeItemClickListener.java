package stable.diffusion.aivata.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import stable.diffusion.aivata.android.model.WelSelectImageModel;
import stable.diffusion.aivata.android.view.InstagramNftView;

import adapter.ItemAdapter;

/**
 * Handles a tap on a welcome grid item. It marks the item selected, loads a random image for its
 * style into the NFT view, and one second later shows the splash image.
 */
public class SplashActivity$WelcomeItemClickListener implements AdapterView.OnItemClickListener {
    public final SplashActivity splashActivity;
    public final View startButton;
    public final TextView skipText;
    public final boolean[] initialState;
    public final ArrayList images;
    public final ItemAdapter adapter;
    public final String configJson;
    public final InstagramNftView nftView;
    public final LinearLayout overlayLayout;
    public final ImageView splashImage;
    public final RelativeLayout contentLayout;

    public SplashActivity$WelcomeItemClickListener(
        SplashActivity splashActivity,
        View startButton,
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
        this.startButton = startButton;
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // clickHandled is never reset here, so only the first tap is processed, and none after the
        // button has been pressed.
        if (splashActivity.clickHandled) {
            return;
        }

        splashActivity.clickHandled = true;
        startButton.setEnabled(false);
        skipText.setVisibility(View.INVISIBLE);
        // Clearing the shared flag makes the adapter show badges on unselected items.
        initialState[0] = false;

        // Create new selected item
        WelSelectImageModel selectedItem = new WelSelectImageModel();
        selectedItem.setSelect(true);
        selectedItem.setName(((WelSelectImageModel) images.get(position)).getName());
        // The item is replaced with a new model rather than changed in place.
        images.set(position, selectedItem);
        adapter.notifyDataSetChanged();

        // Show selected image immediately
        String imageUrl = splashActivity.pickRandomStyleImage(((WelSelectImageModel) images.get(position)).getName(), configJson);
        splashActivity.showNftImage(nftView, imageUrl);

        // Start 1 second countdown
        new SplashActivity$WelcomeItemClickListener$SelectionCountDownTimer(this, 1000, 1000).start();
    }
}
