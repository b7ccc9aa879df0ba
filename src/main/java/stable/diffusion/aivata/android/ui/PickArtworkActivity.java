package stable.diffusion.aivata.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import stable.diffusion.aivata.android.ui.main.artwork.ArtworkFragment;

public class PickArtworkActivity extends AppCompatActivity {
    public static void startForResult(Activity activity) {
        // The caller matches request code 200 in onActivityResult.
        activity.startActivityForResult(new Intent(activity, PickArtworkActivity.class), 200);
    }

    public static void startForResultFromFragment(Fragment fragment) {
        // Using the fragment overload routes the result to that fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getContext(), PickArtworkActivity.class), 200);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(0x7F0D0094);
        ArtworkFragment artworkFragment = new ArtworkFragment();
        Bundle arguments = new Bundle();
        // ArtworkFragment receives this flag set to true here. The instance in MainActivity gets
        // no arguments.
        arguments.putBoolean("_nft_photo_pick", true);
        artworkFragment.setArguments(arguments);
        // Puts the fragment into the container and commits.
        this.getSupportFragmentManager().beginTransaction().replace(0x7F0A01A8, artworkFragment).commit();
    }

    public void returnPickedUri(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        // -1 is Activity.RESULT_OK. The picked URI travels as the intent data.
        this.setResult(-1, intent);
        this.finish();
    }
}
