/*
 * Drives the photo-styling screens end to end under Robolectric with native graphics, so bitmaps
 * hold real pixels. The static helpers do four jobs: they write a one-colour or given bitmap as a
 * PNG into the cache directory, answer the gallery button's pending result with that file, start
 * the app past the splash, and walk from a Home row and tile to EditPhotoNextActivity.
 * ToolsFlowTest reuses startApp, pick and photo. Each flow must begin with startApp, because it
 * resets AccessChecker's clock before launching. Results are judged by coin balances, the
 * ImageCache listing and the activities started.
 */
package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.config.RemoteConfig;
import app.ui.AccessChecker;
import appstate.CoinManager;
import dialogs.PromptSheet;
import imagecache.ImageCache;
import imagecache.ProcessType;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.CategoriesModel;
import stable.diffusion.aivata.android.model.StylePrice;

/** Job 5: photo styling from a style tile to a charged, cached result; the face crop's fallback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoFlowTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets its own host and no
     * activity stack carries over between tests.
     */
    private final AppHost host = new AppHost();

    /** A size x size image of one colour, written where the gallery would hand it over. */
    static Uri photo(Context context, int color, int size) throws IOException {
        // eraseColor fills every pixel with one colour, so the picture has no edges or features at
        // all.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return photo(context, bitmap);
    }

    static Uri photo(Context context, Bitmap bitmap) throws IOException {
        // System.nanoTime in the name gives each call its own file, so a second pick in one test
        // never overwrites an earlier photo.
        File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so decoding the file gives back
            // exactly these pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the photo through the gallery button, as the gallery app would answer. */
    static void pick(Activity activity, Uri photo) {
        // The click must start an activity for result; getNextStartedActivityForResult then yields
        // the intent the screen is waiting on, and receiveResult answers it with RESULT_OK and the
        // photo as the data URI.
        activity.findViewById(R.id.ly_add_photo).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Starts the app as the launcher does and goes on to MainActivity. */
    static MainActivity startApp(AppHost host) {
        AccessChecker.lastAccessTime = 0; // the clock starts again with each test
        host.launch();
        host.current.findViewById(R.id.default_view).performClick();
        // The assert makes a start that never reaches MainActivity fail here with a clear message
        // rather than as a ClassCastException on the cast below.
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        return (MainActivity) host.current;
    }

    /** From Home's row and tile through the demo photo and Next, as a person goes. */
    static EditPhotoNextActivity openNext(AppHost host, int row, int tile) {
        MainActivity main = startApp(host);
        RecyclerView rows = main.findViewById(R.id.list_ver);
        // Waits until the adapter exists and holds more than row items; for example, row 2 needs
        // at least 3 items.
        assertTrue(host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row, 15000));
        rows.scrollToPosition(row);
        // Scrolling and then running 1500 ms lets layout bind the row; a row that is not laid out
        // has no view holder, and the tile lookup below would throw.
        host.runFor(1500);
        ((RecyclerView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.row_styles)).getChildAt(tile).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof EditPhotoActivity, 5000));
        // img_demo1 gives the screen a photo without going through the gallery; 600 ms lets it
        // take effect before Next is pressed.
        host.current.findViewById(R.id.img_demo1).performClick();
        host.runFor(600);
        host.current.findViewById(R.id.txt_title_b_end).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof EditPhotoNextActivity, 5000));
        // The extra second lets the next screen finish its setup before the caller reads its
        // views.
        host.runFor(1000);
        return (EditPhotoNextActivity) host.current;
    }

    @Test
    public void demoPhotoOfAStyleGoesThroughNextToAChargedResultInTheArtworks() {
        Activity next = openNext(host, 0, 0);
        // The coin and cache counts are read before Create, so the charge and the new file can be
        // checked as differences.
        int coins = CoinManager.getInstance().loadCoins();
        int cached = ImageCache.getInstance().getCachedFiles().size();

        next.findViewById(R.id.btn_create_image).performClick();
        // Save becoming enabled is taken as the sign that the result is ready.
        assertTrue(host.runUntil(() -> next.findViewById(R.id.tv_save_img).isEnabled(), 15000));
        int price = RemoteConfig.getInstance().getStylePrice().getImage_generate();
        // The charge may land after the result appears, so the balance is polled for an exact
        // drop; for example, 100 coins and a price of 20 must reach exactly 80.
        assertTrue(host.runUntil(() -> CoinManager.getInstance().loadCoins() == coins - price, 10000));
        File newest = ImageCache.getInstance().getCachedFiles().get(0);
        // Exactly one new file, and index 0 is read as the newest; getTypeFromName recovers its
        // ProcessType from the file name.
        assertEquals(cached + 1, ImageCache.getInstance().getCachedFiles().size());
        assertEquals(ProcessType.AI_EFFECT, ImageCache.getTypeFromName(newest.getName()));

        // the first-run guide comes up over the screen; a tap closes it
        assertTrue(host.runUntil(() -> next.findViewById(R.id.view_parent).getVisibility() == View.VISIBLE, 5000));
        next.findViewById(R.id.view_parent).performClick();
        next.findViewById(R.id.tv_save_img).performClick();
        // The application's shadow records starts from any activity; peekNextStartedActivity reads
        // the intent without consuming it.
        assertEquals(SaveImageActivity.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advancedSendsItsPromptChosenSamplerAndDoubleStepsForAResult() throws Exception {
        EditPhotoNextActivity next = openNext(host, 2, 1); // the config's "Art" row: Comic
        int coins = CoinManager.getInstance().loadCoins();
        next.findViewById(R.id.btn_advanced_mode).performClick();
        host.runFor(300);
        // The sheet is looked up by its fragment tag after a 300 ms run, which lets the fragment
        // transaction commit first.
        PromptSheet sheet = (PromptSheet) next.getSupportFragmentManager().findFragmentByTag("advance_mode");
        MaterialButton first = (MaterialButton) sheet.styleGroup.getChildAt(0);
        MaterialButton second = (MaterialButton) sheet.styleGroup.getChildAt(1);
        // Exactly two sampler buttons, and the first is checked by default.
        assertEquals(2, sheet.styleGroup.getChildCount());
        assertEquals("Euler a", first.getText().toString());
        assertTrue(first.isChecked());

        sheet.promptInput.setText("a red hat");
        second.performClick();
        sheet.doubleStepsSwitch.setChecked(true);
        // Prompt text, the second sampler and double steps are all set before confirming, because
        // each one adds its own price.
        sheet.confirmButton.performClick();
        StylePrice price = RemoteConfig.getInstance().getStylePrice();
        // For example, a generate price of 20, prompts 5 and double steps 10 give 35, so a balance
        // of 100 must fall to exactly 65.
        int cost = price.getImage_generate() + price.getImage_addition_prompts() + price.getImage_double_steps();
        assertTrue(host.runUntil(() -> CoinManager.getInstance().loadCoins() == coins - cost, 15000));
        assertTrue(host.runUntil(() -> next.findViewById(R.id.tv_save_img).isEnabled(), 5000));
        // samplerIndex is private and is read by reflection; it holds a String that must match the
        // second button's label.
        Field sampler = EditPhotoNextActivity.class.getDeclaredField("samplerIndex");
        sampler.setAccessible(true);
        assertEquals("DPM++ 2M", sampler.get(next));
    }

    @Test
    public void withTheFaceCropOnAPhotoWithNoFaceGoesToManualCrop() throws IOException {
        // Opened directly with an empty style model, skipping Home; the auto face crop starts out
        // selected.
        host.open(new Intent(host.app, EditPhotoActivity.class)
                .putExtra("CATEGORIE_STYLES", new CategoriesModel.CategoriesDetailStyleModel()));
        Activity edit = host.current;
        MaterialButtonToggleGroup auto = edit.findViewById(R.id.auto_selector);
        assertEquals(R.id.btn_auto, auto.getCheckedButtonId());

        // A plain 400x400 blue square gives the face crop nothing to find, so the screen must move
        // to UCrop and switch auto off.
        pick(edit, photo(edit, Color.rgb(90, 120, 200), 400));
        assertTrue(host.runUntil(() -> host.current instanceof UCropActivity, 5000));
        assertEquals(R.id.btn_off, auto.getCheckedButtonId());
    }

    /**
     * Assumes img_select holds a BitmapDrawable; any other drawable would make the cast throw.
     */
    private static Bitmap shown(Activity edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_select)).getDrawable()).getBitmap();
    }

    @Test
    public void aPhotoTooSmallToResizeIsShownAsItIs() throws IOException {
        // Opened with _image_action set to 1 and no style model.
        host.open(new Intent(host.app, EditPhotoActivity.class).putExtra("_image_action", 1));
        Activity edit = host.current;
        pick(edit, photo(edit, Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888)));
        // A width of 10 is the picked image's own width, so it was shown unscaled, and an enabled
        // Next shows the flow can still go on.
        assertEquals(10, shown(edit).getWidth());
        assertTrue(edit.findViewById(R.id.txt_title_b_end).isEnabled());
    }

    @Test
    public void theCutOutOfAManualCropStaysWhenTheRatioChanges() throws IOException {
        host.open(new Intent(host.app, EditPhotoActivity.class)
                .putExtra("CATEGORIE_STYLES", new CategoriesModel.CategoriesDetailStyleModel()));
        Activity edit = host.current;
        // a face-coloured square on blue: the face crop finds it, then the user crops by hand
        Bitmap face = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(40, 60, 200));
        Canvas canvas = new Canvas(face);
        // The clip limits drawColor to the 100x100 square from 150 to 250, the centre of the
        // 400-pixel image.
        canvas.clipRect(150, 150, 250, 250);
        canvas.drawColor(Color.rgb(220, 170, 140));
        pick(edit, photo(edit, face));
        // ly_ai_cutout becoming enabled is taken as the sign that the face crop has finished.
        assertTrue(host.runUntil(() -> edit.findViewById(R.id.ly_ai_cutout).isEnabled(), 5000));
        edit.findViewById(R.id.btn_off).performClick();
        edit.findViewById(R.id.ly_manual_crop).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof UCropActivity, 5000));
        // UCrop ran inside the same host; its own result code and intent are handed back to the
        // edit screen as if it had just finished.
        shadowOf(edit).receiveResult(host.current.getIntent(), shadowOf(host.current).getResultCode(), shadowOf(host.current).getResultIntent());

        edit.findViewById(R.id.ly_ai_cutout).performClick();
        host.runFor(300);
        edit.findViewById(R.id.r3_4).performClick();
        host.runFor(300);
        // The expected width and the red_t corner pixel show that the cut-out is still applied
        // after the switch to 3:4.
        assertEquals(384, shown(edit).getWidth());
        assertEquals(edit.getColor(R.color.red_t), shown(edit).getPixel(0, 0));
    }
}
