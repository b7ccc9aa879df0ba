package stable.diffusion.aivata.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import imagecache.ImageCache;
import imagecache.ProcessType;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Test
    public void clearCacheAfterTheConfirmEmptiesTheCacheAndTheSizeLabel() throws Exception {
        AppHost host = new AppHost().launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        File image = ImageCache.getInstance().createFile(ProcessType.TXT2IMG);
        Files.write(image.toPath(), new byte[3000]);

        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_mine);
        host.runFor(100);
        TextView size = main.findViewById(R.id.tvCacheSize);
        TextView clear = main.findViewById(R.id.tvClearCache);
        assertEquals(Formatter.formatFileSize(main, 3000), size.getText().toString());
        assertTrue(clear.isEnabled());

        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> !clear.isEnabled(), 5000));
        assertFalse(image.exists());
        assertEquals(Formatter.formatFileSize(main, 0), size.getText().toString());
        assertTrue(ImageCache.getInstance().isCacheWritten());
    }
}
