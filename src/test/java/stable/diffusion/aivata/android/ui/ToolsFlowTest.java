/*
 * Drives the Tools tab's three tools, from MainActivity through a picked photo to each tool's
 * screen, reusing EditPhotoFlowTest's startApp, pick and photo. openTool returns whichever
 * activity follows EditPhotoActivity. newest waits for a done signal, then decodes the newest
 * cached PNG and checks its ProcessType. charged polls the coin balance for an exact drop. stroke
 * and painted map 512-pixel photo coordinates onto the drawing view's drawBounds, so touches and
 * pixel checks land on the same spot.
 */
package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import app.ads.AdManager;
import app.ads.AdUnitModel;
import app.config.RemoteConfig;
import appstate.CoinManager;
import imagecache.ImageCache;
import imagecache.ProcessType;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.iap4.IabActivity;
import stable.diffusion.aivata.android.view.DrawingImageView;

/** Jobs 7 and 8: remove object, HD and face repair from the Tools tab, paid with coins or an ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsFlowTest {
    private final AppHost host = new AppHost();

    /** Tools tab, the tool, a picked photo, Next: the tool's own screen. */
    private Activity openTool(int tool, Uri photo) {
        MainActivity main = EditPhotoFlowTest.startApp(host);
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_tools);
        host.runFor(600);
        main.findViewById(tool).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof EditPhotoActivity, 5000));
        Activity edit = host.current;
        EditPhotoFlowTest.pick(edit, photo);
        host.runFor(600);
        edit.findViewById(R.id.txt_title_b_end).performClick();
        // Only the change of screen is awaited; callers cast the result to the tool screen they
        // expect.
        assertTrue(host.runUntil(() -> host.current != edit, 5000));
        return host.current;
    }

    private Uri photo() throws IOException {
        return EditPhotoFlowTest.photo(host.app, Color.rgb(200, 200, 200), 512);
    }

    private boolean charged(int before, int price) {
        // The drop must be exact: for example, 100 coins and a price of 30 must reach 70, and a
        // double charge never matches.
        return host.runUntil(() -> CoinManager.getInstance().loadCoins() == before - price, 10000);
    }

    private Bitmap newest(ProcessType type, BooleanSupplier done) throws IOException {
        assertTrue(host.runUntil(done, 15000));
        // Index 0 is read as the newest cached file.
        File file = ImageCache.getInstance().getCachedFiles().get(0);
        assertEquals(type, ImageCache.getTypeFromName(file.getName()));
        byte[] png = Files.readAllBytes(file.toPath());
        // decodeByteArray returns null for data it cannot decode, so a bad file fails at the
        // caller's pixel checks.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private void stroke(DrawingImageView view, RectF bounds, float x0, float x1, float y) {
        // scale maps photo pixels to view pixels; with bounds 1024 wide, photo x 64 lands at left
        // plus 128.
        float scale = bounds.width() / 512f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bounds.left + x0 * scale, bounds.top + y * scale, 0));
        // A MOVE every 8 photo pixels; from 24 to 104 that gives moves at 24, 32 and so on up to
        // 104, eleven in all.
        for (float x = x0; x <= x1; x += 8) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bounds.left + x * scale, bounds.top + y * scale, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bounds.left + x1 * scale, bounds.top + y * scale, 0));
    }

    @Test
    public void removeObjectSendsThePaintedAreaAsTheMask() throws IOException {
        // a grey photo with a red square in its top left corner; only the square is painted over
        Bitmap picture = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 200, 200));
        Canvas canvas = new Canvas(picture);
        // The red square covers 32 to 96 on both axes, 64 pixels wide.
        canvas.clipRect(32, 32, 96, 96);
        canvas.drawColor(Color.RED);
        File file = new File(host.app.getCacheDir(), "object.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RemoveObjActivity remove = (RemoveObjActivity) openTool(R.id.tool_one, Uri.fromFile(file));
        DrawingImageView draw = remove.findViewById(R.id.draw_view);
        // Drawing once onto a throwaway canvas runs the view's draw pass, so drawBounds is filled
        // in before the strokes use it.
        draw.draw(new Canvas(Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888)));
        // Strokes at y 40, 56, 72 and 88, from x 24 to 104, cover the red square with a margin on
        // every side.
        for (float y = 40; y <= 88; y += 16) {
            stroke(draw, draw.drawBounds, 24, 104, y);
        }
        int coins = CoinManager.getInstance().loadCoins();
        remove.findViewById(R.id.mbAction).performClick();

        Bitmap result = newest(ProcessType.REMOVE_OBJECT, () -> remove.findViewById(R.id.tvSave).isEnabled());
        assertTrue(Color.red(result.getPixel(64, 64)) < 230);
        // The square's centre must lose red, while the far point (300, 300) must stay within 12 of
        // the grey 200.
        assertTrue(Math.abs(Color.red(result.getPixel(300, 300)) - 200) < 12);
        assertTrue(charged(coins, RemoteConfig.getInstance().getStylePrice().getImage_inpaint()));
    }

    private boolean painted(DrawingImageView view, RectF bounds, float y) {
        float scale = bounds.width() / 512f;
        // Alpha above 0 at the photo's horizontal middle, at the given height, means a stroke left
        // paint there.
        return Color.alpha(view.drawBitmap.getPixel((int) (bounds.left + 256 * scale), (int) (bounds.top + y * scale))) > 0;
    }

    @Test
    public void redoBringsBackTheLastUndoneStrokeUntilANewOneIsDrawn() throws IOException {
        RemoveObjActivity remove = (RemoveObjActivity) openTool(R.id.tool_one, photo());
        DrawingImageView draw = remove.findViewById(R.id.draw_view);
        draw.draw(new Canvas(Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888)));
        stroke(draw, draw.drawBounds, 64, 448, 100);
        stroke(draw, draw.drawBounds, 64, 448, 250);
        remove.findViewById(R.id.ivUndo).performClick();
        remove.findViewById(R.id.ivUndo).performClick();
        // Two strokes, two undos and one redo must bring back only the first stroke, at y 100.
        remove.findViewById(R.id.ivRedo).performClick();
        assertTrue(painted(draw, draw.drawBounds, 100));
        assertFalse(painted(draw, draw.drawBounds, 250));

        stroke(draw, draw.drawBounds, 64, 448, 400);
        // After a new stroke, redo must no longer bring back the stroke at y 250.
        remove.findViewById(R.id.ivRedo).performClick();
        assertFalse(painted(draw, draw.drawBounds, 250));
    }

    @Test
    public void hdShowsThe2048ImageIsChargedAndSavesItToTheGalleryWithNoStorageGrant() throws Exception {
        Activity hd = openTool(R.id.tool_two, photo());
        int coins = CoinManager.getInstance().loadCoins();
        hd.findViewById(R.id.mb_action).performClick();
        Bitmap result = newest(ProcessType.UPSCALE, () -> hd.findViewById(R.id.tv_save).isEnabled());
        assertTrue(result.getWidth() == 2048 && result.getHeight() == 2048);
        assertTrue(charged(coins, RemoteConfig.getInstance().getStylePrice().getSuper_resolution()));

        ShadowContentResolver gallery = shadowOf(hd.getContentResolver());
        // The next insert id is fixed, and the matching media URI gets an in-memory stream, so the
        // saved PNG can be decoded from the bytes written.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        hd.findViewById(R.id.tv_save).performClick();
        // The relative path on the inserted row shows the image went through MediaStore under
        // Pictures/AiVata.
        assertEquals("Pictures/AiVata", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap saved = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        assertTrue(saved.getWidth() == 2048 && saved.getHeight() == 2048);
    }

    @Test
    public void faceRepairShowsTheBackendsImageAndIsCharged() throws IOException {
        Activity repair = openTool(R.id.tool_three, photo());
        int coins = CoinManager.getInstance().loadCoins();
        repair.findViewById(R.id.mb_action).performClick();
        Bitmap result = newest(ProcessType.FACE_REPAIR, () -> repair.findViewById(R.id.tv_save).isEnabled());
        assertEquals(2048, result.getWidth());
        // Face repair must charge the super-resolution price plus its own.
        assertTrue(charged(coins, RemoteConfig.getInstance().getStylePrice().getSuper_resolution()
                + RemoteConfig.getInstance().getStylePrice().getFace_repair()));
    }

    @Test
    public void withTooFewCoinsTheStoreOpensUnlessAnAdIsReadyWhichPays() throws IOException {
        Activity hd = openTool(R.id.tool_two, photo());
        assertTrue(host.runUntil(() -> AdManager.getInstance().isRewardReady(), 15000));
        AdUnitModel unit = AdManager.getInstance().currentAdUnit;
        // Nulling currentAdUnit while an ad is ready and the balance is 0 makes the tool find no
        // ad, so the store must open.
        AdManager.getInstance().currentAdUnit = null;
        CoinManager.getInstance().setCoins(0);
        hd.findViewById(R.id.mb_action).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof IabActivity, 5000));

        // With the unit restored and still 0 coins, the ad pays this time, and an upscale result
        // must appear.
        AdManager.getInstance().currentAdUnit = unit;
        CoinManager.getInstance().setCoins(0);
        hd.findViewById(R.id.mb_action).performClick();
        newest(ProcessType.UPSCALE, () -> hd.findViewById(R.id.tv_save).isEnabled());
    }
}
