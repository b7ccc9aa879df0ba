/*
 * Reads widthPixels and heightPixels from the context's resource display metrics on each call and
 * boxes them into a Pair.
 */
package appstate;

import android.content.Context;
import android.util.Pair;

/**
 * The screen's size in pixels: first the width, then the height.
 */
public class ScreenSize {
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
