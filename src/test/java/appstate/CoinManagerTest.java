/*
 * Checks that CoinManager keeps its balance and points in preferences, so a new instance reads
 * them back, and that a negative balance is stored as zero.
 */
package appstate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoinManagerTest {

    @Test
    public void balanceIsKeptInPrefsAndClampedAtZero() {
        Context ctx = RuntimeEnvironment.getApplication();
        CoinManager manager = new CoinManager();
        manager.init(ctx);
        manager.setCoins(120);
        manager.addCoins(-5);
        manager.setPoints(12000);

        CoinManager reloaded = new CoinManager();
        reloaded.init(ctx);
        assertEquals(120, reloaded.coins);
        assertEquals(2, reloaded.getRewardCount());
        // For 12000 points, the reloaded manager must report 2 rewards and 40% progress text.
        assertEquals("40%", reloaded.getProgressText());

        reloaded.setCoins(-3);
        // setCoins(-3) is clamped, so loadCoins returns 0.
        assertEquals(0, reloaded.loadCoins());
    }
}
