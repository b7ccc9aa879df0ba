/*
 * Scales dp by screen density and rounds: 10.5 dp at density 1.5 gives 15.75, so 16.
 */
package appstate;

import android.content.Context;

/**
 * Density-independent pixels to screen pixels, rounded to the nearest pixel.
 */
public class DisplayMetrics {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
