/*
 * Checks TestPixelateActivity's pick-and-pixelate path without a real gallery. The select button
 * must start an ACTION_PICK for result. The test then registers an asset stream under a made-up
 * content URI in the shadow content resolver and answers the pick with that URI, so the activity
 * reads the asset as though it came from the media store. One test compares the mosaic with its
 * source, and the other counts stream opens against closes.
 */
package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stable.diffusion.aivata.android.R;

@RunWith(RobolectricTestRunner.class)
public class TestPixelateActivityTest {
    @Test
    public void aPickedImageTurnsIntoAMosaicOfItsSize() {
        TestPixelateActivity activity = Robolectric.buildActivity(TestPixelateActivity.class).setup().get();
        activity.findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier runs on every open, so each read gets a fresh asset stream; the checked
        // IOException is wrapped because the supplier cannot throw it.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return activity.getAssets().open("wel/im_wel_anime.png");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The stream must be registered before receiveResult, because the activity has the bitmap
        // as soon as the result is handled.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        activity.findViewById(R.id.btn_pixel).performClick();

        Bitmap source = activity.getSelectedBitmap();
        Bitmap mosaic = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.im_piexlate)).getDrawable()).getBitmap();
        assertEquals(96, source.getWidth());
        // The mosaic must be a new bitmap with the source's exact size, not the source itself
        // redrawn.
        assertNotSame(source, mosaic);
        assertEquals(source.getWidth(), mosaic.getWidth());
        assertEquals(source.getHeight(), mosaic.getHeight());
    }

    @Test
    public void loadingAPickedImageClosesEveryStreamItOpens() {
        TestPixelateActivity activity = Robolectric.buildActivity(TestPixelateActivity.class).setup().get();
        activity.findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // A one-element array lets the lambda and the anonymous class change the count, since
        // captured locals must be effectively final.
        int[] open = {0};
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            open[0]++;
            try {
                return new FilterInputStream(activity.getAssets().open("wel/im_wel_anime.png")) {
                    @Override
                    public void close() throws IOException {
                        // The count drops before delegating, so a close that then throws is still
                        // counted.
                        open[0]--;
                        super.close();
                    }
                };
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(activity.getSelectedBitmap());
        // Zero means every open was matched by a close; for example, two opens need two closes to
        // get back to 0.
        assertEquals(0, open[0]);
    }
}
