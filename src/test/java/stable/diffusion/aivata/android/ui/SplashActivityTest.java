/*
 * Exercises SplashActivity over several starts: the first start with the welcome picker, a later
 * start that goes straight to Home, and starts with the server unreachable. Each test launches its
 * own AppHost. Later launch calls in the same test follow from what the earlier starts left
 * behind, and that decides whether the picker or Home comes up.
 */
package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.userauth.AuthRequests;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.WelSelectImageModel;
import stable.diffusion.aivata.android.ui.main.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void firstStartShowsTheWelcomePickerAndNextOpensMain() {
        AppHost host = new AppHost().launch();
        SplashActivity splash = (SplashActivity) host.current;
        GridView grid = splash.findViewById(R.id.wel_grid_view);
        // The grid is already filled before configLoaded turns true.
        assertEquals(9, grid.getCount());
        // the picker holds the app after the config has loaded
        assertTrue(host.runUntil(() -> splash.configLoaded, 15000));
        host.runFor(1200);
        // Running 1200 ms past the load and still finding the splash shows it does not move on by
        // itself while the picker is up.
        assertTrue(host.current == splash);

        // The position and id of 2 pick the third image, and its model's isSelect flag must
        // follow.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(((WelSelectImageModel) grid.getItemAtPosition(2)).isSelect());
        // idleFor moves the main looper's clock 7 seconds ahead, running any delayed posts that
        // show contentLayout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.contentLayout).getVisibility());

        splash.findViewById(R.id.next).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 5000));
    }

    @Test
    public void secondStartGoesStraightToHomeWithTheCatalogue() {
        AppHost host = new AppHost().launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));

        host.launch();
        // A null adapter shows the picker was not set up on this start.
        assertNull(((GridView) host.current.findViewById(R.id.wel_grid_view)).getAdapter());
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        // fragments index 0 is Home, which matches pager position 0 checked below.
        HomeFragment home = (HomeFragment) main.fragments.get(0);
        assertTrue(host.runUntil(() -> home.detailAdapter.getItemCount() > 0, 10000));
        assertEquals(0, main.viewPager.getCurrentItem());
        // the backend's categories, then the config's
        assertEquals("Portrait", home.categories.get(0).getTitle());
        // Art is expected second from last, so exactly one category follows the config's own.
        assertEquals("Art", home.categories.get(home.categories.size() - 2).getTitle());
    }

    @Test
    public void withTheServerDownTheCachedConfigStillLeadsToMain() {
        AppHost host = new AppHost().launch();
        SplashActivity first = (SplashActivity) host.current;
        assertTrue(host.runUntil(() -> first.configLoaded, 15000));
        // the server is down from here on
        System.setProperty("aivata.server", "http://127.0.0.1:1/");

        // the welcome was left without next, so it shows again
        host.launch();
        // 1500 ms lets the splash finish its failed fetch before next is clicked.
        host.runFor(1500);
        host.current.findViewById(R.id.next).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 5000));

        // a later start whose sign-in fails
        AuthRequests.saveRegisterData(host.app, "");
        // With the register data emptied, this launch's sign-in fails, and MainActivity must still
        // be reached.
        host.launch();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
    }
}
