/*
 * Robolectric tests for MainActivity's Mine tab and its cache controls. Each test starts the app
 * through AppHost and taps default_view to reach MainActivity. Each then writes a 3000-byte file
 * through the process-wide ImageCache singleton, which is what the tab counts and clears. The
 * first test checks the size label and the clear row, then confirms the clear dialog. The second
 * test rebuilds the fragment's view before using its rows, then starts a clear and destroys its
 * activity before the clear can end.
 */
package stable.diffusion.aivata.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AppHelper;
import imagecache.ImageCache;
import imagecache.ProcessType;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.iap4.IabActivity;
import stable.diffusion.aivata.android.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Test
    public void clearCacheAfterTheConfirmEmptiesTheCacheAndTheSizeLabel() throws Exception {
        AppHost host = new AppHost().launch();
        // Tapping default_view on the first screen leads on to MainActivity; the assertion fails
        // if that has not happened within 15 s.
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        // A file of 3000 zero bytes gives the cache a known total. The expected label is built
        // with Formatter.formatFileSize, as the tab's text is, rather than hard-coded for one
        // locale.
        File image = ImageCache.getInstance().createFile(ProcessType.TXT2IMG);
        Files.write(image.toPath(), new byte[3000]);

        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_mine);
        // Lets the tab be shown and fill its labels before they are read.
        host.runFor(100);
        TextView size = main.findViewById(R.id.tvCacheSize);
        TextView clear = main.findViewById(R.id.tvClearCache);
        assertEquals(Formatter.formatFileSize(main, 3000), size.getText().toString());
        assertTrue(clear.isEnabled());

        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear has not ended when the click returns, so the test waits for the row to turn
        // disabled before checking the file, the label (the formatted size of 0 bytes) and
        // isCacheWritten.
        assertTrue(host.runUntil(() -> !clear.isEnabled(), 5000));
        assertFalse(image.exists());
        assertEquals(Formatter.formatFileSize(main, 0), size.getText().toString());
        assertTrue(ImageCache.getInstance().isCacheWritten());
    }

    @Test
    public void theRowsWorkAfterTheViewIsMadeAgainAndTheClearEndsAfterTheScreenIsLeft() throws Exception {
        AppHost host = new AppHost().launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        // A second MainActivity, built directly, whose controller lets the test pause, stop and
        // destroy it independently of the one AppHost reached.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = left.get();
        // Index 4 is taken as the Mine fragment; the cast to MineFragment further down depends on
        // that.
        Fragment mine = main.fragments.get(4);
        // Detaching and reattaching destroys and recreates the fragment's view while keeping the
        // fragment, so the rows below are checked on the rebuilt view; commitNow runs each step at
        // once.
        main.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        TextView version = mine.requireView().findViewById(R.id.tvVersion);
        // The version text is the label string with the version name appended directly, with no
        // separator.
        assertEquals(main.getString(R.string.str_settings_3_2_label_version) + AppHelper.INSTANCE.getVersionName(main), version.getText().toString());
        mine.requireView().findViewById(R.id.cardIap).performClick();
        assertEquals(IabActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        // the clear as the confirm starts it, then the screen is left before it ends
        Files.write(ImageCache.getInstance().createFile(ProcessType.TXT2IMG).toPath(), new byte[3000]);
        ((MineFragment) mine).clearCacheFiles();
        // The activity is torn down right after the clear starts, so isCacheWritten turning true
        // shows the clear still ends with no live screen.
        left.pause().stop().destroy();
        assertTrue(host.runUntil(() -> ImageCache.getInstance().isCacheWritten(), 5000));
    }
}
