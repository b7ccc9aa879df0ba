/*
 * Exercises the Artwork tab of MainActivity and the screens it opens. Each test uses three images
 * written through ImageCache with modification times of now, three days ago and thirty days ago.
 * The tests cover date grouping, select-all and delete, share intents, the preview's delete result
 * and time label, and preview buttons before the image loads. They also cover picking a file that
 * goes on to CreateNftActivity. AppHost only opens started activities and never delivers results,
 * so results are handed back to MainActivity by hand with receiveResult.
 */
package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoren.kit.CreateNftActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.uri.UriUtils;
import gallery.MediaAdapter;
import gallery.MediaItem;
import imagecache.ImageCache;
import imagecache.ProcessType;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.main.artwork.ArtworkFragment;

/** Job 9: the Artwork tab and the image preview; PickArtworkActivity of job 16. */
@RunWith(RobolectricTestRunner.class)
public class ArtworksTest {
    /**
     * 86,400,000 ms. The long type matters for 30 * DAY, which is 2,592,000,000 and exceeds the
     * int range.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * JUnit makes a fresh instance per test, so each test builds its own AppHost and calls
     * BackendServer.start again.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;
    private View tab;
    private RecyclerView grid;
    /**
     * Assigned by openArtworkTab in save order, oldest first. Later assertions compare them with
     * the adapter's files by equality.
     */
    private File today, week, earlier;

    /** The app started, three images saved through the app's own save path, then the Artwork tab. */
    private void openArtworkTab() {
        main = EditPhotoFlowTest.startApp(host);
        long now = System.currentTimeMillis();
        // Ages of 30 days and 3 days place these files under Earlier and Last 7 days; the file
        // saved at now falls under Today.
        earlier = save(ProcessType.AI_EFFECT, now - 30 * DAY);
        week = save(ProcessType.UPSCALE, now - 3 * DAY);
        today = save(ProcessType.ORIGIN, now);
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_artwork);
        host.runFor(300);
        // If no ArtworkFragment is attached, tab stays null and the next line throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtworkFragment) tab = fragment.requireView();
        }
        grid = tab.findViewById(R.id.recyclerView);
    }

    private static File save(ProcessType type, long time) {
        File file = ImageCache.getInstance().save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), type);
        // setLastModified returns false when the time cannot be set. Asserting it here stops a
        // file from silently landing in the wrong date group.
        assertTrue(file.setLastModified(time));
        return file;
    }

    private void tap(RecyclerView list, int position) {
        // Measuring and laying out at 1080x1920 px binds the view holders. Without this,
        // findViewHolderForAdapterPosition can return null for the tapped position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        for (MediaItem item : ((MediaAdapter) grid.getAdapter()).items) {
            // Headers become their date label and items become their File, so the whole grid
            // compares as one list with plain equals.
            rows.add(item.isHeader() ? item.getDateLabel(main) : item.getFile());
        }
        return rows;
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runFor(100);
    }

    @Test
    public void savedImagesAreGroupedByDate() {
        openArtworkTab();
        assertEquals(Arrays.asList("Today", today, "Last 7 days", week, "Earlier", earlier), rows());
    }

    @Test
    public void selectAllThenConfirmedDeleteRemovesFilesAndTiles() {
        openArtworkTab();
        // done_button is clicked before any tap here. In the preview tests, where it is not
        // clicked first, a tile tap opens ImagePreviewActivity instead of selecting.
        tab.findViewById(R.id.done_button).performClick();
        tab.findViewById(R.id.select).performClick();
        assertEquals("3 selected", ((TextView) tab.findViewById(R.id.count)).getText().toString());
        tab.findViewById(R.id.layout_delete).performClick();
        confirmDialog();

        assertFalse(today.exists() || week.exists() || earlier.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void selectAllAfterDeletingADateGroupCountsAndDeselectsTheRest() {
        openArtworkTab();
        tab.findViewById(R.id.done_button).performClick();
        // The rows are 0 Today, 1 today, 2 Last 7 days, 3 week, 4 Earlier, 5 earlier. Deleting
        // positions 1 and 3 empties two groups, and their headers go with them.
        tap(grid, 1);
        tap(grid, 3);
        tab.findViewById(R.id.layout_delete).performClick();
        confirmDialog();
        assertEquals(Arrays.asList("Earlier", earlier), rows());

        TextView select = tab.findViewById(R.id.select);
        select.performClick();
        assertEquals("1 selected", ((TextView) tab.findViewById(R.id.count)).getText().toString());
        assertEquals("Deselect all", select.getText().toString());
        // A second tap clears the selection: the count text becomes empty, not "0 selected".
        select.performClick();
        assertEquals("", ((TextView) tab.findViewById(R.id.count)).getText().toString());
        assertEquals("Select all", select.getText().toString());
    }

    @Test
    public void shareSendsTheSelectedFilesUris() {
        openArtworkTab();
        tab.findViewById(R.id.done_button).performClick();
        tap(grid, 1);
        tab.findViewById(R.id.layout_share).performClick();
        // The started intent carries the send intent under EXTRA_INTENT. A single selected file
        // gives ACTION_SEND with one EXTRA_STREAM URI.
        Intent one = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals(UriUtils.getFileUri(main, today), one.getParcelableExtra(Intent.EXTRA_STREAM));

        // Position 5 is earlier, and today is still selected, so the share becomes
        // ACTION_SEND_MULTIPLE with two URIs that may come in either order.
        tap(grid, 5);
        tab.findViewById(R.id.layout_share).performClick();
        Intent many = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        ArrayList<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.containsAll(Arrays.asList(UriUtils.getFileUri(main, today), UriUtils.getFileUri(main, earlier))));
    }

    @Test
    public void previewDeleteReturnsThePositionAndTheGridDropsTheTile() {
        openArtworkTab();
        tap(grid, 3);
        assertTrue(host.runUntil(() -> host.current instanceof ImagePreviewActivity, 5000));
        Activity preview = host.current;
        preview.findViewById(R.id.bt_delete).performClick();
        confirmDialog();
        assertFalse(week.exists());
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        // The preview reports the tapped adapter position, 3, under "_position".
        assertEquals(3, result.getIntExtra("_position", -1));

        // The preview's own intent is passed as the request. Afterwards the grid has lost the week
        // tile and its now-empty Last 7 days header.
        shadowOf(main).receiveResult(preview.getIntent(), Activity.RESULT_OK, result);
        host.runFor(100);
        assertEquals(Arrays.asList("Today", today, "Earlier", earlier), rows());
    }

    @Test
    public void previewShowsAnImageSavedAtNoonAt12() {
        openArtworkTab();
        // The new time is set after the grid was built but before the tap, so the preview reads
        // the file's current time: 12:05 three days back, shown as "12:05 PM".
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -3);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 5);
        assertTrue(week.setLastModified(noon.getTimeInMillis()));
        tap(grid, 3);
        assertTrue(host.runUntil(() -> host.current instanceof ImagePreviewActivity, 5000));
        assertEquals("12:05 PM", ((TextView) host.current.findViewById(R.id.tv_sub_title)).getText().toString());
    }

    @Test
    public void previewTapsBeforeTheImageHasLoadedDoNothingThenCreateOpensHome() {
        openArtworkTab();
        tap(grid, 1);
        // the preview the tile opens, as it is before Glide has begun to load the image
        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(host.app).getNextStartedActivity()).create();
        for (int button : new int[] {R.id.bt_hd, R.id.bt_create, R.id.bt_nft}) {
            preview.get().findViewById(button).performClick();
        }
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        // Moving to resumed and visible lets the image load; the test waits up to 5 s for a
        // drawable before tapping create again.
        preview.start().resume().visible();
        ImageView image = preview.get().findViewById(R.id.iv_image);
        assertTrue(host.runUntil(() -> image.getDrawable() != null, 5000));
        preview.get().findViewById(R.id.bt_create).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickForNftReturnsTheTappedFileUriToTheTab() {
        openArtworkTab();
        tab.findViewById(R.id.progress_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof PickArtworkActivity, 5000));
        Activity pick = host.current;
        host.runFor(100);
        // The picker's list has the same date layout as the grid, so position 5 is the earlier
        // image. The result's data is its file URI.
        tap(pick.findViewById(R.id.recyclerView), 5);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Uri.fromFile(earlier), result.getData());

        shadowOf(main).receiveResult(pick.getIntent(), Activity.RESULT_OK, result);
        // peek leaves the started intent in the queue. It must name CreateNftActivity and carry
        // the picked URI under "_data".
        Intent create = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(CreateNftActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(Uri.fromFile(earlier), create.getParcelableExtra("_data"));
    }
}
