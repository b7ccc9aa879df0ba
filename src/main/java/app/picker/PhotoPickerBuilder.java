/*
 * Sets up and opens the EasyPhotos picker screen. Every option is written straight into static
 * PhotoConfig fields, and the latest builder is kept in the static field current, so only one
 * picker setup exists at a time. create wipes the previous selection and config before building a
 * new one. The caller chains setters and then calls startActivity or startWithResultCallback; both
 * apply the mode rules before launching.
 */
package app.picker;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.launcher.PickerLauncher;
import app.photo.PhotoSelection;
import app.photo.config.PhotoConfig;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.ad.AdListener;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.huantansheng.easyphotos.callback.SelectCallback;

import java.lang.ref.WeakReference;

public class PhotoPickerBuilder {
    /**
     * Weak references, so the builder does not keep the host screen alive. The constructor fills
     * only activityRef.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<Fragment> supportFragmentRef;
    public WeakReference<android.app.Fragment> legacyFragmentRef;
    public PickerMode mode;

    /**
     * The builder that setAdListener acts on; reset sets it back to null.
     */
    public static PhotoPickerBuilder current;
    public WeakReference<AdListener> adListenerRef;

    public enum PickerMode {
        CAMERA,
        ALBUM,
        ALBUM_CAMERA
    }

    public PhotoPickerBuilder(FragmentActivity activity, PickerMode mode) {
        this.activityRef = new WeakReference<>(activity);
        this.mode = mode;
    }

    public static void reset() {
        PhotoSelection.clearPhotos();
        PhotoConfig.clear();
        current = null;
    }

    /**
     * Replaces the global image engine only when it differs, then starts a fresh builder.
     * withCamera picks ALBUM_CAMERA over ALBUM.
     */
    public static PhotoPickerBuilder open(FragmentActivity activity, boolean withCamera, ImageEngine engine) {
        if (PhotoConfig.imageEngine != engine) {
            PhotoConfig.imageEngine = engine;
        }

        if (withCamera) {
            return create(activity, PickerMode.ALBUM_CAMERA);
        }
        return create(activity, PickerMode.ALBUM);
    }

    /**
     * Does nothing when no builder exists or in CAMERA mode, so call it after create or open. The
     * listener is held only weakly, so the caller must keep its own reference to it.
     */
    public static void setAdListener(AdListener listener) {
        if (current == null) return;

        if (current.mode == PickerMode.CAMERA) return;

        current.adListenerRef = new WeakReference<>(listener);
    }

    /**
     * reset runs first so the previous picker's selection and config do not carry over into this
     * one.
     */
    public static PhotoPickerBuilder create(FragmentActivity activity, PickerMode mode) {
        reset();
        current = new PhotoPickerBuilder(activity, mode);
        return current;
    }

    /**
     * Tries the activity first, then the legacy fragment, then the support fragment. If all are
     * null or already collected, nothing is launched.
     */
    public final void launch(int requestCode) {
        if (activityRef != null && activityRef.get() != null) {
            EasyPhotosActivity.start(activityRef.get(), requestCode);
        } else if (legacyFragmentRef != null && legacyFragmentRef.get() != null) {
            EasyPhotosActivity.start(legacyFragmentRef.get(), requestCode);
        } else if (supportFragmentRef != null && supportFragmentRef.get() != null) {
            EasyPhotosActivity.start(supportFragmentRef.get(), requestCode);
        }
    }

    public PhotoPickerBuilder setPreview(boolean preview) {
        PhotoConfig.preview = preview;
        return this;
    }

    /**
     * Has no effect while PhotoConfig.maxCountLocked is set.
     */
    public PhotoPickerBuilder setMaxCount(int maxCount) {
        if (PhotoConfig.maxCountLocked) return this;
        PhotoConfig.maxCount = maxCount;
        return this;
    }

    public PhotoPickerBuilder setGifEnabled(boolean enableGif) {
        PhotoConfig.gifEnabled = enableGif;
        return this;
    }

    public PhotoPickerBuilder setSingleMode(boolean single) {
        PhotoConfig.singleMode = single;
        return this;
    }

    /**
     * Runs at launch, after all setters, so its rules win over them. For example, CAMERA forces
     * cameraOnly, and ALBUM leaves cameraOnly as it was.
     */
    public final void applyMode() {
        switch (mode) {
            case CAMERA:
                PhotoConfig.cameraOnly = true;
                PhotoConfig.cameraEnabled = true;
                break;
            case ALBUM:
                PhotoConfig.cameraEnabled = false;
                break;
            case ALBUM_CAMERA:
                PhotoConfig.cameraEnabled = true;
                break;
        }

        // Filter types can switch GIF and video support on, but never off.
        if (!PhotoConfig.filterTypes.isEmpty()) {
            if (PhotoConfig.hasFilterType("gif")) {
                PhotoConfig.gifEnabled = true;
            }
            if (PhotoConfig.hasFilterType("video")) {
                PhotoConfig.videoEnabled = true;
            }
        }

        // Checked last, so a video-only config turns off the camera, single mode and GIFs whatever
        // was set before.
        if (PhotoConfig.isOnlyVideo()) {
            PhotoConfig.cameraEnabled = false;
            PhotoConfig.singleMode = false;
            PhotoConfig.gifEnabled = false;
            PhotoConfig.videoEnabled = true;
        }
    }

    public PhotoPickerBuilder setOriginalEnabled(boolean enable) {
        PhotoConfig.originalEnabled = enable;
        return this;
    }

    public void startActivity(int requestCode) {
        applyMode();
        launch(requestCode);
    }

    /**
     * Needs a FragmentActivity or a support fragment for PickerLauncher, and does not accept the
     * legacy fragment. With neither it throws, whereas launch silently does nothing.
     */
    public void startWithResultCallback(SelectCallback callback) {
        applyMode();
        if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof FragmentActivity) {
            PickerLauncher.forActivity((FragmentActivity) activityRef.get()).launch(callback);
        } else if (supportFragmentRef != null && supportFragmentRef.get() != null) {
            PickerLauncher.forFragment(supportFragmentRef.get()).launch(callback);
        } else {
            throw new RuntimeException("mActivity or mFragmentV maybe null, you can not use this method... ");
        }
    }
}
