/*
 * Walks the app from its launcher to MainActivity under Robolectric, with native graphics on a
 * 360x720 dp xhdpi screen. Each activity is drawn to a PNG through onLeaving, just before AppHost
 * replaces it. Named shots are also taken at the welcome picker, for every bottom-navigation tab,
 * and as "stopped" when a check fails. Shots are numbered by a shared counter, so the files sort
 * in the order the screens were reached.
 */
package stable.diffusion.aivata.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stable.diffusion.aivata.android.ui.MainActivity;

/**
 * The README's start (not a test; surefire runs it only when named: mvn test -Dtest=StartApp).
 * The backend stand-in comes up, the manifest's launcher runs through the real AiVataApp and the
 * app's own flow goes on: sign-in, config, the welcome picker on a first start, MainActivity.
 * A PNG of each screen reached goes to target/screens/ (-Dscreens.dir=... for another folder).
 * At the welcome picker the run taps the first style and then next, as a person would, and on
 * MainActivity it taps each tab of the bottom navigation once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    /**
     * A relative screens.dir resolves against the working directory the run was started in.
     */
    final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Advanced only when a file is actually written, so the numbering has no gaps for skipped
     * shots.
     */
    int shots;

    final AppHost host = new AppHost() {
        @Override
        public void onLeaving(Activity activity) {
            shoot(activity.getClass().getSimpleName());
        }
    };

    @Test
    public void start() {
        host.launch();
        GridView grid = host.current.findViewById(R.id.wel_grid_view);
        // A grid with no adapter means there is no picker to go through, and the run goes straight
        // to waiting for MainActivity.
        if (grid.getAdapter() != null) {
            host.runFor(500);
            shoot("welcome");
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            View next = host.current.findViewById(R.id.next);
            // The result of runUntil is ignored, so after 15 s the run carries on regardless. A
            // further 4.5 s of steps then runs before next is tapped.
            host.runUntil(() -> ((View) next.getParent()).isShown(), 15000);
            host.runFor(4500);
            next.performClick();
        }
        // check shoots a "stopped" screen before throwing, so a timeout still leaves the last
        // screen on disk.
        check(host.runUntil(() -> host.current instanceof MainActivity, 30000), "MainActivity did not open");
        MainActivity main = (MainActivity) host.current;
        RecyclerView styles = main.findViewById(R.id.list_ver);
        host.runUntil(() -> styles.getAdapter() != null && styles.getAdapter().getItemCount() > 0, 15000);
        host.runFor(1500);
        BottomNavigationView nav = main.findViewById(0x7F0A02E4);
        // Tabs are selected in menu order. Each gets one second of steps and a shot named after
        // its title, for example "main-" followed by that title.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            nav.setSelectedItemId(nav.getMenu().getItem(i).getItemId());
            host.runFor(1000);
            shoot("main-" + nav.getMenu().getItem(i).getTitle());
        }
        System.out.println("Screens written to " + screens.getAbsolutePath());
    }

    void check(boolean ok, String message) {
        if (!ok) {
            shoot("stopped");
            throw new AssertionError(message + "; the last screen is in " + screens);
        }
    }

    void shoot(String name) {
        View view = host.current.getWindow().getDecorView();
        // A decor view that has not been laid out has zero size, and Bitmap.createBitmap rejects
        // zero dimensions. Such a shot is skipped, and the counter does not advance.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screens.mkdirs();
        // ++shots numbers from 01. %02d pads to two digits, so the third shot becomes
        // "03-welcome.png" and a hundredth would read "100-...".
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + file);
    }
}
