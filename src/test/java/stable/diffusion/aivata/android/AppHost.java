/*
 * Runs the app under Robolectric for tests. Construction starts BackendServer, and launch opens
 * the package's launch intent. Each step sleeps 20 ms of real time, then advances the main looper
 * by the same 20 ms. After that it opens at most one activity that the app started within its own
 * package. runUntil and runFor repeat step against wall-clock deadlines. Subclasses override
 * onOpened and onLeaving to act on each activity as it arrives or is left.
 */
package stable.diffusion.aivata.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The host's part of a run under Robolectric: the backend stand-in is up, the manifest's launcher
 * is started through the real AiVataApp, the main looper runs against the clock, and each
 * activity the app starts is opened in turn (the newest one is {@link #current}).
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity current;

    public AppHost() {
        BackendServer.start();
    }

    /** Starts the manifest's launcher, as the launcher icon does. */
    public AppHost launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    public void open(Intent intent) {
        try {
            // Only explicit intents work here: getComponent must be set, and the named class must
            // be on the test classpath and extend Activity. A missing class surfaces as
            // IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start, postCreate, resume and visible, so the view tree exists
            // before onOpened sees the activity.
            current = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        onOpened(current);
    }

    /** Called for each activity opened (StartApp writes its screen). */
    public void onOpened(Activity activity) {
    }

    /** Called before the host leaves an activity for the next one. */
    public void onLeaving(Activity activity) {
    }

    /** Runs the app for a slice of time: the main looper and the activities it starts. */
    public void step() {
        try {
            // The real sleep gives work on other threads time to progress while the looper's clock
            // moves the same 20 ms.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next = shadowOf(app).getNextStartedActivity();
        // An implicit start with no component, or a start into another package, is still taken off
        // the queue but not opened. Only one started activity is handled per step.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            onLeaving(current);
            open(next);
        }
    }

    /** Runs the app until the condition holds; false when it still fails after the timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        // The condition is tested before any step, so a condition that already holds returns true
        // without advancing anything. The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    public void runFor(long ms) {
        // With ms of zero or less, no step runs. Each step sleeps at least 20 ms, so runFor(500)
        // makes at most about 25 steps.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }
}
