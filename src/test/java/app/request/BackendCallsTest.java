/*
 * Exercises the network layer against the BackendServer, which is started once for the class.
 * Before each test the singletons are reset and initialised, the device registers as a new user
 * and the test waits for its id; after each test the sign-in is dropped again. Every asynchronous
 * call is awaited by idling the main looper until a condition holds or 20 s pass, so callbacks
 * posted to the main thread actually run. The tests cover config parsing, a coin fetch across a
 * token refresh, failure paths, task submission and polling, and a log push that happens only
 * once.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.callback.AuthCallback;
import app.callback.ResponseCallback;
import app.config.AppConfig;
import app.config.RemoteConfig;
import app.diffusion.net.CoinsCallback;
import app.diffusion.net.SdApi;
import app.diffusion.net.TaskCallback;
import app.diffusion.net.Txt2ImgTask;
import app.ui.ServerUrls;
import app.userauth.AuthRequests;
import app.userauth.Logger;
import appstate.CoinManager;
import backend.BackendServer;
import logpush.LogPusher;
import logpush.PushCallback;
import network.error.ErrorInfo;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.Txt2ImgConfig;

/** The app's network layer against the backend stand-in: sign-in, config, coins, tasks, log push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendCallsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Started once for all tests; aPollThatFailsEndsTheTask calls start again in its finally
        // block.
        BackendServer.start();
    }

    @Before
    public void signIn() {
        NetworkManager.getInstance().auth = null; // a fresh device each test
        CoinManager.getInstance().init(ctx);
        AppConfig.getInstance().init(ctx);
        // Re-initialised in every test so each one starts from the usual base URL, since
        // aRefusedRegistrationIsReportedOnTheMainThread points it elsewhere.
        NetworkManager.init(ctx, new RequestParams(ctx.getString(R.string.x_key), ServerUrls.getBaseUrl(ctx),
                ServerUrls.getConfigUrl(ctx)).setLogEnabled(false).build());
        AtomicReference<String> user = new AtomicReference<>();
        NetworkManager.getInstance().send(new AuthCallback() {
            @Override
            public void onComplete(String userId, boolean isNew) {
                // With the auth cleared above, every test must register as a new device.
                assertTrue(isNew);
                user.set(userId);
            }

            @Override
            public void onFailure(String message) {
                fail("registration: " + message);
            }
        });
        await(() -> user.get() != null);
        // The id passed to the callback must be the one the manager reports from now on.
        assertEquals(user.get(), NetworkManager.getInstance().getUserId());
    }

    @After
    public void forgetDevice() {
        NetworkManager.getInstance().auth = null; // no sign-in bound to this test's Application is left behind
    }

    @Test
    public void registrationStoresTheTokenAndTheConfigFetchFillsRemoteConfig() {
        // Registration must have saved an access token; more than 20 characters rules out an empty
        // or trivial value.
        assertTrue(AuthRequests.getRegisterData(ctx).optString("access_token").length() > 20);
        AtomicReference<String> reply = new AtomicReference<>();
        NetworkManager.getInstance().request("GET", ServerUrls.getConfigUrl(ctx), null, null, null, callback(reply));
        await(() -> reply.get() != null);
        // The raw reply is parsed by RemoteConfig, and the asserts then read categories, a price,
        // products and the registered country from it.
        RemoteConfig.getInstance().setConfig(reply.get());
        assertTrue(RemoteConfig.getInstance().getCategoryList().contains("Art"));
        assertEquals(2, RemoteConfig.getInstance().getStylePrice().getFace_repair());
        assertFalse(AppConfig.getInstance().getProducts().isEmpty());
        assertFalse(RemoteConfig.getInstance().getRegisteredCountry(ctx).isEmpty());
    }

    @Test
    public void coinsFetchUpdatesCoinManagerAfterAnExpiredTokenIsRefreshed() {
        // Kept to prove later that a new token was issued.
        String oldToken = NetworkManager.getInstance().getAccessToken();
        // Seven coins locally, so a result above 7 that also equals loadCoins shows the server's
        // value overwrote the local one.
        CoinManager.getInstance().setCoins(7);
        // Every token issued so far is now invalid, so the coin request has to get a new token
        // before it can succeed.
        BackendServer.expireTokens();
        AtomicReference<Integer> coins = new AtomicReference<>();
        SdApi.INSTANCE.requestCoins(ctx, new CoinsCallback() {
            @Override
            public void onCoinsReceived(int received) {
                coins.set(received);
            }

            @Override
            public void onFailure(String message) {
                fail("coins: " + message);
            }
        });
        await(() -> coins.get() != null);
        assertTrue(coins.get() > 7);
        assertEquals((int) coins.get(), CoinManager.getInstance().loadCoins());
        assertNotEquals(oldToken, NetworkManager.getInstance().getAccessToken());
        // The new header value is the saved access token with the Bearer prefix, so the refresh
        // also rewrote the stored registration data.
        assertEquals(NetworkManager.getInstance().getAccessToken(), "Bearer " + AuthRequests.getRegisterData(ctx).optString("access_token"));
    }

    @Test
    public void requestsWaitingForAFailedTokenRefreshGetTheFailure() {
        // The expired token forces a refresh before the config request can go out.
        BackendServer.expireTokens();
        NetworkManager.getInstance().auth.baseUrl = "http://127.0.0.1:1"; // the refresh cannot reach the server
        AtomicReference<String> reply = new AtomicReference<>();
        NetworkManager.getInstance().request("GET", ServerUrls.getConfigUrl(ctx), null, null, null, callback(reply));
        await(() -> reply.get() != null);
        // The waiting request must end in a failure rather than hang; the reply is the assert's
        // message so a wrong one shows in the output.
        assertTrue(reply.get(), reply.get().startsWith("failure"));
    }

    @Test
    public void aRefusedRegistrationIsReportedOnTheMainThread() {
        // An empty saved registration and a null auth leave no earlier sign-in to fall back on.
        AuthRequests.saveRegisterData(ctx, "");
        NetworkManager.getInstance().auth = null;
        // The base URL points at a path the server does not serve, so registration is refused.
        NetworkManager.init(ctx, new RequestParams(ctx.getString(R.string.x_key), ServerUrls.getApiUrl(ctx, "nowhere"),
                ServerUrls.getConfigUrl(ctx)).setLogEnabled(false).build());
        AtomicReference<Thread> failedOn = new AtomicReference<>();
        NetworkManager.getInstance().send(new AuthCallback() {
            @Override
            public void onComplete(String userId, boolean isNew) {
                fail("registered at a wrong address");
            }

            @Override
            public void onFailure(String message) {
                failedOn.set(Thread.currentThread());
            }
        });
        await(() -> failedOn.get() != null);
        // The failure callback must run on the main looper's thread, which await drives between
        // its checks.
        assertEquals(Looper.getMainLooper().getThread(), failedOn.get());
    }

    @Test
    public void aTaskStoppedWhileItsSubmitIsInFlightReportsNothing() {
        List<String> events = new CopyOnWriteArrayList<>();
        // stop follows start at once, while the submit request is still on its way.
        startTask(events).stop();
        runFor(2000); // the backend's task is ready after 1 s
        // After a stop no callback at all may follow, not even a failure.
        assertEquals(List.of(), events);
    }

    @Test
    public void aPollThatFailsEndsTheTask() {
        List<String> events = new CopyOnWriteArrayList<>();
        startTask(events);
        System.setProperty("aivata.server", "http://127.0.0.1:1/"); // the network drops after the submit
        try {
            // The first event is awaited before the extra wait starts.
            await(() -> !events.isEmpty());
            runFor(5500); // one poll interval
        } finally {
            // In finally, so later tests get a reachable server even when the wait fails.
            BackendServer.start();
        }
        // Only one event, the failure, so the task neither reported progress nor kept polling
        // after it.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failure"));
    }

    @Test
    public void txt2imgTaskIsPolledToCompletionAndItsImageDownloaded() throws Exception {
        ArrayList<String> images = runTask("a red fox in the snow");
        // One URL comes back, and its download must give a file that BitmapFactory can decode.
        assertEquals(1, images.size());
        File file = new File(ctx.getCacheDir(), "t2i.jpg");
        SdApi.INSTANCE.downloadFile(images.get(0), file);
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
    }

    @Test
    public void aServerErrorCodeReachesTheFailureCallback() throws Exception {
        AtomicReference<String> failure = new AtomicReference<>();
        // This prompt is refused by the server with an error code, and the failure text must equal
        // the app's string resource for it.
        ArrayList<String> images = runTask("nsfw", failure);
        // A refused task reports no completion.
        assertEquals(null, images);
        assertEquals(ctx.getString(R.string.fail_22004), failure.get());

        AtomicReference<String> reply = new AtomicReference<>();
        // An unknown path; the failure message must carry the HTTP 404 status.
        NetworkManager.getInstance().request("GET", ServerUrls.getApiUrl(ctx, "nowhere"), null, null, null, callback(reply));
        await(() -> reply.get() != null);
        assertTrue(reply.get(), reply.get().startsWith("failure") && reply.get().contains("404"));
    }

    @Test
    public void pendingLogsArePushedOnce() {
        // Queues one error log so there is something to push.
        Logger.logError("txt2img failed: test");
        AtomicReference<Object> pushed = new AtomicReference<>();
        PushCallback callback = new PushCallback() {
            @Override
            public void onSuccess(Object result) {
                pushed.set(result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                fail("push: " + errorInfo.getMessage());
            }
        };
        LogPusher.pushLogs(ctx, callback);
        await(() -> pushed.get() != null);
        // The server answers a successful push with code 0.
        assertTrue(pushed.get().toString().contains("\"code\":0"));
        pushed.set(null);
        LogPusher.pushLogs(ctx, callback); // nothing pending any more: no second request
        // idle runs everything posted to the main looper, so a second push would have set pushed
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, pushed.get());
    }

    /**
     * Overload for tasks expected to succeed: the test fails if any failure message arrived.
     */
    private ArrayList<String> runTask(String prompt) {
        AtomicReference<String> failure = new AtomicReference<>();
        ArrayList<String> images = runTask(prompt, failure);
        assertEquals(null, failure.get());
        return images;
    }

    /**
     * Builds a minimal config and starts a task. It returns the images on completion, or null
     * after a failure, whose message is left in the failure reference.
     */
    private ArrayList<String> runTask(String prompt, AtomicReference<String> failure) {
        Txt2ImgConfig config = new Txt2ImgConfig();
        config.setModel_name("Art Model");
        config.setSampler_index("Euler a");
        config.setCfg_scale("7");
        config.setPrompts(prompt);
        AtomicReference<ArrayList<String>> done = new AtomicReference<>();
        new Txt2ImgTask(ctx).start(config, new TaskCallback() {
            @Override
            public void onFailure(String msg) {
                failure.set(msg);
            }

            @Override
            public void onProcessing(ArrayList<String> images, int batch) {
            }

            @Override
            public void onComplete(ArrayList<String> images) {
                done.set(images);
            }
        });
        // Either outcome ends the wait; await still fails after 20 s if neither arrives.
        await(() -> done.get() != null || failure.get() != null);
        return done.get();
    }

    /**
     * Starts a task whose callbacks only append event names, and returns it so a test can stop it.
     */
    private Txt2ImgTask startTask(List<String> events) {
        Txt2ImgConfig config = new Txt2ImgConfig();
        config.setModel_name("Art Model");
        config.setSampler_index("Euler a");
        config.setCfg_scale("7");
        config.setPrompts("a lighthouse at dusk");
        Txt2ImgTask task = new Txt2ImgTask(ctx);
        task.start(config, new TaskCallback() {
            @Override
            public void onFailure(String msg) {
                events.add("failure " + msg);
            }

            @Override
            public void onProcessing(ArrayList<String> images, int batch) {
                events.add("processing");
            }

            @Override
            public void onComplete(ArrayList<String> images) {
                events.add("complete");
            }
        });
        return task;
    }

    /**
     * Turns both outcomes into one string, the response itself or failure followed by the message,
     * so tests can wait on a single non-null value.
     */
    private static ResponseCallback<String> callback(AtomicReference<String> reply) {
        return new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onFailure(String message) {
                reply.set("failure " + message);
            }
        };
    }

    /**
     * Keeps the main looper running for a fixed time instead of sleeping, so posted callbacks
     * still run meanwhile.
     */
    private static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Checks done, idles the main looper, sleeps 20 ms and repeats, failing the test after 20 s. A
     * reply posted at 30 ms is run by the idle at about 40 ms and is seen by the check about 20 ms
     * later.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
