/*
 * Checks MainActivity's bottom navigation and the routing of its ad callback after recreation.
 * Both tests start through the splash with default_view, wait for MainActivity, and then act on
 * its viewPager, findCurrentFragment and adListener.
 */
package stable.diffusion.aivata.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.main.HomeFragment;
import stable.diffusion.aivata.android.ui.main.MineFragment;
import stable.diffusion.aivata.android.ui.main.Text2ImageFragment;
import stable.diffusion.aivata.android.ui.main.ToolsFragment;
import stable.diffusion.aivata.android.ui.main.artwork.ArtworkFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachBottomNavigationItemShowsItsPage() {
        AppHost host = new AppHost().launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        BottomNavigationView nav = main.findViewById(R.id.main_bottom_nav);
        // The two arrays run in parallel: index i pairs a menu item with the page class expected
        // at pager position i.
        int[] items = {R.id.nav_home, R.id.nav_text2image, R.id.nav_tools, R.id.nav_artwork, R.id.nav_mine};
        Class<?>[] pages = {HomeFragment.class, Text2ImageFragment.class, ToolsFragment.class, ArtworkFragment.class, MineFragment.class};
        // Walking from last to first makes every selection a change of page; starting at home
        // would select the item already shown.
        for (int i = items.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(items[i]);
            // 100 ms lets the pager and the fragment settle before the checks.
            host.runFor(100);
            assertEquals(i, main.viewPager.getCurrentItem());
            assertTrue(pages[i].isInstance(main.findCurrentFragment()));
            assertTrue(main.findCurrentFragment().isVisible());
        }
        // swiping does not turn pages
        assertFalse(main.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void afterARecreationAdEventsReachTheTabShown() {
        AppHost host = new AppHost().launch();
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        // A separate MainActivity is built and recreated, as happens on rotation; the recreated
        // instance's listener must still reach the tab it is showing now.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        MainActivity main = rotated.get();
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_text2image);
        host.runFor(100);
        // the ad closes with no reward
        main.adListener.onAdClosed(null);
        // The text2image tab's insufficient-coins toast shows that the close reached that tab.
        assertEquals(main.getString(R.string.txt2img_insufficient_coins), ShadowToast.getTextOfLatestToast());
    }
}
