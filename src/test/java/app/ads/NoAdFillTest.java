/*
 * Checks what happens to a rewarded-ad request when the config names no ad units. The listening
 * screen must be told of the failure, each provider must report that it could not load, and ads
 * must end up switched off for the screen. The bridge collects every message AdManager sends, so
 * the expected list pins down both which providers were tried and in what order.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.RemoteConfig;
import stable.diffusion.aivata.android.ui.AdsActivity;
import v8.AdTracker;

/** Its own sandbox (instrumentedPackages): AdManager is one per process and keeps what it loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "v8")
public class NoAdFillTest {
    public static class Screen extends AdsActivity {
        /**
         * Set only by the listener's onAdFailed; it is read after the main looper has run.
         */
        boolean failed;

        @Override
        public void initAds() {
            // The listener records just the failure; every other event is ignored.
            AdManager.getInstance().addListener(new AdEventListener() {
                public void onAdLoaded() {}
                public void onAdFailed() { failed = true; }
                public void onAdClosed(AdProvider provider) {}
                public void onAdStateChanged(AdProvider provider) {}
                public void onAdReward(AdProvider provider, String type, int amount) {}
                public void onAdDismissed() {}
            });
        }
    }

    @Test
    public void whenNoProviderHasAnAdTheScreenHearsItAndCanNotLoadIsReported() {
        List<String> reported = new ArrayList<>();
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "ad-id", new AdBridge() {
            public void onMessage(JSONObject json) {
                // Each message is reduced to its event type plus the name of its first key, which
                // the assert expects to be the provider.
                reported.add(json.optString("event_type") + " " + json.names().optString(0));
            }

            public void onAction(Context context, String action, boolean state) {}
        }, false);
        // a config that names no ad units
        RemoteConfig.getInstance().setConfig("{\"data\":{}}");
        // setup drives the activity through create, start and resume before any ad units are
        // handed over.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Runs after setConfig, so AdTracker passes the empty unit list on to AdManager.
        AdTracker.tracker.init(screen);

        AdManager.getInstance().loadRewardAd();
        // Admob tries again after 15 s before AppLovin is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        // All three checks follow from the single load call: the screen's listener, the bridge's
        // messages and the screen's own ads flag.
        assertTrue(screen.failed);
        assertEquals(List.of("can_not_load_ad Admob", "can_not_load_ad AppLovin"), reported);
        assertFalse(screen.isAdsEnabled());
    }
}
