/*
 * Runs the app from launch through to the main screen and waits for a rewarded ad. It reads the
 * backend's coin balance, then taps the free-coins card on the Mine tab. It expects the stored
 * balance to rise above the earlier one once the reward is credited and fetched.
 */
package app.ads;

import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.diffusion.net.CoinsCallback;
import app.diffusion.net.SdApi;
import appstate.CoinManager;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.ui.MainActivity;

/** Its own sandbox (instrumentedPackages): AdManager is one per process and keeps the ads it loaded for earlier users. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.ads")
public class RewardedAdTest {
    @Test
    public void freeCoinsAdRewardsTheUserAndTheBalanceIsRefreshed() {
        AppHost host = new AppHost().launch();
        // Clicking the first screen's default_view is what leads on to MainActivity here; the wait
        // allows up to 15 s.
        host.current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        // Waits until a reward is loaded, so the later tap has an ad to show.
        assertTrue(host.runUntil(() -> AdManager.getInstance().isRewardReady(), 10000));
        // A one-element array lets the callback write the balance; -1 marks that no answer has
        // come yet.
        int[] before = {-1};
        SdApi.INSTANCE.requestCoins(main, new CoinsCallback() {
            public void onCoinsReceived(int coins) { before[0] = coins; }
            public void onFailure(String message) {}
        });
        assertTrue(host.runUntil(() -> before[0] >= 0, 5000));

        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_mine);
        // Gives the tab switch 100 ms to bring up the Mine page before its card is clicked.
        host.runFor(100);
        main.findViewById(R.id.cardFree).performClick();
        // the ad network credits the reward on the backend; MainActivity's listener then fetches the balance
        assertTrue(host.runUntil(() -> CoinManager.getInstance().loadCoins() > before[0], 10000));
    }
}
