/*
 * Implements ImageLoader for the app. Image work goes to Glide and the preview launcher,
 * navigation goes to the app's activities, and network work goes to SdApi. Most methods are single
 * delegations. downloadFile runs on its own background thread and reports through the callback,
 * and clearCache both frees Glide memory and finishes an activity context. openPro and observe
 * lead to the same artwork picker as bindFragment.
 */
package config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.Executors;

import app.callback.ResponseCallback;
import app.diffusion.net.SdApi;
import app.ui.ImagePreviewLauncher;
import appstate.ImageLoader;
import dialogs.LoadingProgressDialog;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.iap4.IabActivity;
import stable.diffusion.aivata.android.ui.PickArtworkActivity;

/**
 * The app's side of AppRouter: images through Glide and the preview screen, picking an artwork for
 * a new NFT (result 200), the coin store, the reward dialog, inviting, and the backend's redeem code
 * and coin refresh.
 */
public class RouterDelegate implements ImageLoader {

    @Override
    public void loadImage(Context context, Object uri, ImageView image) {
        // Glide accepts the Object as any model it can load, such as a String, Uri or File.
        Glide.with(context).load(uri).into(image);
    }

    @Override
    public void loadImageFromUri(Context context, Uri data, ImageView image) {
        ImagePreviewLauncher.INSTANCE.showUriPreview(context, data, image);
    }

    public void preview(Context context, Drawable drawable, ImageView image) {
        // A null drawable shows nothing.
        if (drawable != null) {
            ImagePreviewLauncher.INSTANCE.showAnyPreview(context, drawable, image);
        }
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    @Override
    public boolean isDestroyed(Context context) {
        // A context that is not an Activity always counts as not destroyed.
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /** Picks an artwork; the Uri comes back to the activity as result 200. */
    @Override
    public void bindActivity(Activity activity) {
        PickArtworkActivity.startForResult(activity);
    }

    /** Picks an artwork; the Uri comes back to the fragment as result 200. */
    @Override
    public void bindFragment(Fragment fragment) {
        PickArtworkActivity.startForResultFromFragment(fragment);
    }

    public void openPro(Fragment fragment) {
        bindFragment(fragment);
    }

    public void observe(Fragment fragment) {
        bindFragment(fragment);
    }

    /** Saves the url into the cache folder and returns the file's path. */
    @Override
    public void downloadFile(Context context, String url, ResponseCallback<String> callback) {
        // Each call creates a new single-thread executor. The callback runs on that background
        // thread, not the main thread, so callers have to switch threads before touching views.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Example: a url ending in /img/a.png is saved as a.png in the cache folder. A url
                // with no path segment gives a null name, File throws NullPointerException, and
                // the catch reports it as a failure.
                File file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
                SdApi.INSTANCE.downloadFile(url, file);
                callback.onSuccess(file.getPath());
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null", so the callback never
                // receives null.
                callback.onFailure(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    public void onLowMemory(Context context) {
        Glide.get(context).onLowMemory();
    }

    /** Frees the image memory; a screen that hands its Back here is closed. */
    @Override
    public void clearCache(Context context) {
        Glide.get(context).clearMemory();
        // Only an Activity context is finished; any other context just has its memory cleared.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void requestRedeemCode(Activity activity, String itemType, ResponseCallback<String> callback) {
        SdApi.INSTANCE.redeemItem(activity, itemType, callback);
    }

    /** After a mint the balance and reward points are fetched again. */
    public void onActivityEvent(Activity activity) {
        SdApi.INSTANCE.fetchCoins(activity);
    }

    public void openCoinsPage(Activity activity) {
        IabActivity.start(activity);
    }

    public void openRewardPage(Context context) {
        new LoadingProgressDialog(context).show();
    }

    public void openInvitePage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The invite text gets the app's store listing address, built from the package name;
        // requireContext throws if the fragment is not attached.
        intent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.nft_invite_text,
                "https://play.google.com/store/apps/details?id=" + fragment.requireContext().getPackageName()));
        // A null chooser title leaves the system's default title.
        fragment.startActivity(Intent.createChooser(intent, null));
    }
}
