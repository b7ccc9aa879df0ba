/*
 * Mutable static settings read by the album picker. They persist across picks, so callers set what
 * they need and call clear to get the defaults back.
 */
package app.photo.config;

import com.huantansheng.easyphotos.engine.ImageEngine;

import java.util.ArrayList;

/**
 * The album picker's settings for one pick, process-wide: what may be chosen and how many.
 */
public class PhotoConfig {
    /**
     * Has no default, so it must be set before a picker is launched; clear leaves it unchanged.
     */
    public static ImageEngine imageEngine;
    public static boolean preview = true;
    public static boolean maxCountLocked = false;
    /**
     * Defaults to one item, as do maxImages and maxVideos.
     */
    public static int maxCount = 1;
    public static boolean gifEnabled = false;
    public static boolean singleMode = false;
    public static boolean cameraOnly = false;
    public static boolean cameraEnabled = true;
    public static boolean videoEnabled = false;
    public static boolean originalEnabled = false;
    /** Media types to list, such as "gif" or "video"; empty lists images. */
    public static ArrayList<String> filterTypes = new ArrayList<>();
    public static boolean limitSelection = true;
    public static boolean disallowMixed = false;
    public static int maxVideos = 1;
    public static int maxImages = 1;
    public static boolean showOriginal = false;
    public static boolean originalAvailable = false;
    public static boolean originalSelected = false;

    public static void clear() {
        preview = true;
        maxCountLocked = false;
        maxCount = 1;
        gifEnabled = false;
        singleMode = false;
        cameraOnly = false;
        cameraEnabled = true;
        videoEnabled = false;
        originalEnabled = false;
        // Empties the shared list in place rather than replacing it, so anyone holding the list
        // sees it emptied.
        filterTypes.clear();
        limitSelection = true;
        disallowMixed = false;
        maxVideos = 1;
        maxImages = 1;
        showOriginal = false;
        originalAvailable = false;
        originalSelected = false;
    }

    public static boolean hasFilterType(String type) {
        return filterTypes.contains(type);
    }

    public static boolean isOnlyVideo() {
        // True only when video is the sole filter type, e.g. [video] gives true and [video, gif]
        // gives false.
        return filterTypes.size() == 1 && filterTypes.get(0).equals("video");
    }
}
