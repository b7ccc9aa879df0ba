/*
 * Hosts an ArtworkFragment in picking mode and hands the chosen image URI back to whichever
 * activity or fragment started it for a result.
 */
package stable.diffusion.aivata.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.main.artwork.ArtworkFragment;

public class PickArtworkActivity extends AppCompatActivity {
    /**
     * Both starters use request code 200, which the receiving onActivityResult must match; the
     * fragment variant delivers the result to the fragment.
     */
    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PickArtworkActivity.class), 200);
    }

    public static void startForResultFromFragment(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), PickArtworkActivity.class), 200);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_pick_artwork);
        ArtworkFragment artworkFragment = new ArtworkFragment();
        Bundle arguments = new Bundle();
        // The fragment receives _nft_photo_pick set to true, whereas MainActivity creates its
        // artwork tab without these arguments.
        arguments.putBoolean("_nft_photo_pick", true);
        artworkFragment.setArguments(arguments);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.pick_artwork_container, artworkFragment).commit();
    }

    public void returnPickedUri(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        // The picked URI travels as the intent data.
        this.setResult(RESULT_OK, intent);
        // Finishing right after setResult delivers RESULT_OK and the URI to the starter.
        this.finish();
    }
}
