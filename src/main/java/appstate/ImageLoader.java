/*
 * Declares the image-loading contract: loading a source or a Uri into an ImageView, pausing and
 * resuming requests per Context, binding to an Activity or Fragment lifecycle, downloading a file
 * with a callback result, and trimming memory and cache.
 */
package appstate;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.callback.ResponseCallback;

public interface ImageLoader {

	void loadImage(Context context, Object uri, ImageView image);

	void loadImageFromUri(Context context, Uri data, ImageView image);

	void pauseRequests(Context context);

	void resumeRequests(Context context);

	boolean isDestroyed(Context context);

	void bindActivity(Activity activity);

	void bindFragment(Fragment fragment);

	void downloadFile(Context context, String url, ResponseCallback<String> onResponseCallback);

	void onLowMemory(Context context);

	void clearCache(Context context);
}
