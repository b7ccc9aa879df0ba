/*
 * Robolectric tests for Text2ImageFragment, hosted in a plain FragmentActivity after signIn has
 * reset the singletons, signed a new device in through NetworkManager and loaded RemoteConfig.
 * Tests fill the batch size and prompt through create, press create and then wait through AppHost
 * for the next screen, a toast or the coin label. spend places generation tasks directly through
 * SdApi to drain the balance beforehand. pass hands a finishing activity's result back to the one
 * that started it. One test runs under AiVataApp in its own sandbox and goes through MainActivity
 * and a rewarded ad.
 */
package stable.diffusion.aivata.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.io.File;

import app.ads.AdManager;
import app.callback.AuthCallback;
import app.callback.ResponseCallback;
import app.config.RemoteConfig;
import app.diffusion.net.CoinsCallback;
import app.diffusion.net.SdApi;
import app.request.NetworkManager;
import app.request.RequestParams;
import app.ui.ServerUrls;
import appstate.CoinManager;
import imagecache.ImageCache;
import stable.diffusion.aivata.android.AiVataApp;
import stable.diffusion.aivata.android.AppHost;
import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.iap4.IabActivity;
import stable.diffusion.aivata.android.model.CategoriesModel;
import stable.diffusion.aivata.android.ui.MainActivity;
import stable.diffusion.aivata.android.ui.PromptsGallerDetailsActivity;
import stable.diffusion.aivata.android.ui.PromptsGalleryActivity;
import stable.diffusion.aivata.android.ui.SaveImageActivity;
import stable.diffusion.aivata.android.ui.TxtBatchResultActivity;

/** Job 6: the text-to-image tab against the backend stand-in, with no rewarded ad ready unless said. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Text2ImageFragmentTest {
    /**
     * Kept for the whole test: its current field is read to see which screen is in front, and
     * showTab sets it to the tab's activity.
     */
    private AppHost host;
    /**
     * Kept so a test can pause, stop and destroy the tab's activity while work is still running.
     */
    private ActivityController<FragmentActivity> screen;
    private FragmentActivity tab;

    /** The part of the start this tab rests on (SplashActivity): a new device signs in, the config loads. */
    @Before
    public void signIn() {
        host = new AppHost();
        Application app = host.app;
        // These singletons keep state between tests in one process. Each is initialised again
        // here, and the ad unit and auth are cleared, so no earlier sign-in or loaded ad carries
        // over.
        CoinManager.getInstance().init(app);
        ImageCache.getInstance().init(app);
        AdManager.getInstance().currentAdUnit = null;
        NetworkManager.getInstance().auth = null;
        // NetworkManager is set up with the URLs ServerUrls gives for this app and with logging
        // off, before the send and request calls below use it.
        NetworkManager.init(app, new RequestParams(app.getString(R.string.x_key), ServerUrls.getBaseUrl(app),
                ServerUrls.getConfigUrl(app)).setLogEnabled(false).build());
        // A one-slot array lets the anonymous callbacks hand a value back; null means no answer
        // yet, and the slot is reset to null before it is reused.
        String[] answer = {null};
        // onFailure leaves the slot null, so a failed sign-in shows up as the 10 s wait failing
        // rather than as a message.
        NetworkManager.getInstance().send(new AuthCallback() {
            @Override
            public void onComplete(String userId, boolean isNew) {
                answer[0] = userId;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        assertTrue(host.runUntil(() -> answer[0] != null, 10000));
        answer[0] = null;
        // The config is fetched as raw text and given to RemoteConfig; spend later reads its
        // model_name and sampler_index lists.
        NetworkManager.getInstance().request("GET", ServerUrls.getConfigUrl(app), null, null, null, reply(answer));
        assertTrue(host.runUntil(() -> answer[0] != null, 10000));
        RemoteConfig.getInstance().setConfig(answer[0]);
    }

    /**
     * Stores a successful response in answer[0]; a failure leaves it null, so the caller's wait
     * times out.
     */
    private static ResponseCallback<String> reply(String[] answer) {
        return new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(String message) {
            }
        };
    }

    /** The tab as MainActivity hosts it, once its balance has come from the backend. */
    private void showTab(String coins) {
        // The tab is added to a plain FragmentActivity's content view rather than to MainActivity.
        // host.current is pointed at that activity so later checks can tell whether another screen
        // has opened. The wait then requires btn_coins to show exactly the given balance, for
        // example "100" for a new device, within 10 s.
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab = screen.get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Text2ImageFragment()).commitNow();
        host.current = tab;
        TextView label = tab.findViewById(R.id.btn_coins);
        assertTrue(host.runUntil(() -> coins.equals(label.getText().toString()), 10000));
    }

    /**
     * Clicks the batch-size button at batchIndex, types a fixed prompt and presses create. In
     * these tests, index 0 costs 2 coins (100 to 98) and index 1 yields two images in the batch
     * grid.
     */
    private void create(int batchIndex) {
        ((ViewGroup) tab.findViewById(R.id.tg_batch_size)).getChildAt(batchIndex).performClick();
        ((TextView) tab.findViewById(R.id.et_prompts)).setText("a red fox in the snow");
        tab.findViewById(R.id.btn_create).performClick();
    }

    @Test
    public void createWithEnoughCoinsOpensTheDownloadedImageAndTheBalanceTheBackendCharged() {
        showTab("100");
        create(0);
        // The new image must arrive in SaveImageActivity's _file extra. That file must sit
        // directly in ImageCache's cacheDir and be shown 512 pixels wide.
        assertTrue(host.runUntil(() -> host.current instanceof SaveImageActivity, 20000));
        File image = (File) host.current.getIntent().getSerializableExtra("_file");
        assertEquals(ImageCache.getInstance().cacheDir, image.getParentFile());
        ImageView shown = host.current.findViewById(R.id.iv_save_image);
        assertEquals(512, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        TextView label = tab.findViewById(R.id.btn_coins);
        // 100 − 2 = 98. The label can update after the save screen opens, so its text is waited
        // for rather than read once.
        assertTrue(host.runUntil(() -> "98".equals(label.getText().toString()), 10000));
    }

    @Test
    public void leavingTheScreenWhileTheImageDownloadsDoesNotCrash() {
        showTab("100");
        create(0);
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on another thread would not fail the test by itself, so a default handler
        // records it; the earlier handler is restored in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Destroys the tab's activity right after create. Waiting for a non-empty cached file
            // shows the download went on. A further 500 ms lets late callbacks run before checking
            // that none of them crashed.
            screen.pause().stop().destroy();
            assertTrue(host.runUntil(() -> ImageCache.getInstance().getCachedFiles().stream().anyMatch(f -> f.length() > 0), 20000));
            host.runFor(500);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aBatchOpensTheBatchScreenWithEveryImage() {
        showTab("100");
        create(1);
        assertTrue(host.runUntil(() -> host.current instanceof TxtBatchResultActivity, 5000));
        ViewGroup grid = host.current.findViewById(R.id.gl_batch_images);
        // The batch screen opens before its grid is filled, so the count of 2 is waited for
        // separately, and the second cell must then hold a decoded bitmap.
        assertTrue(host.runUntil(() -> grid.getChildCount() == 2, 20000));
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap());
    }

    @Test
    public void aRefusedPromptShowsTheReasonAndOpensNothing() {
        showTab("100");
        ((TextView) tab.findViewById(R.id.et_prompts)).setText("nsfw");
        tab.findViewById(R.id.btn_create).performClick();
        String reason = host.app.getString(R.string.fail_22004);
        // The refusal must appear as a toast with the fail_22004 text. After 200 ms more, the tab
        // must still be host.current, showing that no result screen was opened.
        assertTrue(host.runUntil(() -> reason.equals(ShadowToast.getTextOfLatestToast()), 10000));
        host.runFor(200);
        assertEquals(tab, host.current);
    }

    @Test
    public void createNeedsAPromptOfAtMost500Characters() {
        showTab("100");
        View create = tab.findViewById(R.id.btn_create);
        TextView prompt = tab.findViewById(R.id.et_prompts);
        TextView count = tab.findViewById(R.id.tv_count);
        // Create starts disabled while the prompt is empty.
        assertFalse(create.isEnabled());
        // 620 characters are typed, but the field keeps only 500, and the counter reads 500/500;
        // tv_clear then empties it, which disables create and resets the counter to 0/500.
        prompt.setText(new String(new char[620]).replace('\0', 'a'));
        assertTrue(create.isEnabled());
        assertEquals(500, prompt.getText().length());
        assertEquals("500/500", count.getText().toString());
        tab.findViewById(R.id.tv_clear).performClick();
        assertFalse(create.isEnabled());
        assertEquals("0/500", count.getText().toString());
    }

    /** Tasks in 2x steps, one per batch size given (batch × 4 coins each). */
    private void spend(int... batches) throws Exception {
        // Model and sampler are the first ones listed in the loaded config, so spend needs signIn
        // to have run.
        JSONObject config = RemoteConfig.getInstance().getTxt2img();
        String[] answer = {null};
        for (int batch : batches) {
            answer[0] = null;
            SdApi.INSTANCE.requestTxt2ImgAsync(host.app, config.getJSONArray("model_name").getString(0), "a boat", "", "20", "7.0",
                    config.getJSONArray("sampler_index").getString(0), true, batch, reply(answer));
            // Each task is waited for before the next one is sent, so they are charged one by one;
            // a failed task leaves answer null and fails the 10 s wait.
            assertTrue(host.runUntil(() -> answer[0] != null, 10000));
        }
    }

    @Test
    public void tooFewCoinsAndNoAdOpensTheCoinStore() throws Exception {
        // 6 tasks of batch 4 in 2x steps (16 coins each) leave 4 of the 100
        spend(4, 4, 4, 4, 4, 4);
        showTab("4");
        // With a balance of 4 and no ad ready, pressing create with batch button 2 must start
        // IabActivity, read from the application shadow's started-activity record.
        create(2);
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(IabActivity.class.getName(), next.getComponent().getClassName());
    }

    /** From MainActivity's Text tab, in its own sandbox (AdManager is one per process and keeps the ads it loaded for earlier users). */
    @Test
    @Config(application = AiVataApp.class, instrumentedPackages = "stable.diffusion.aivata.android.ui.main")
    public void withNoCoinsCreatePlaysTheAdThenMakesAndOpensTheImage() throws Exception {
        host.launch().current.findViewById(R.id.default_view).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof MainActivity, 15000));
        MainActivity main = (MainActivity) host.current;
        // 6 × 16 + 1 × 4 = 100 coins, which leaves a balance of 0.
        spend(4, 4, 4, 4, 4, 4, 1);
        int[] coins = {-1};
        SdApi.INSTANCE.requestCoins(main, new CoinsCallback() {
            public void onCoinsReceived(int received) { coins[0] = received; }
            public void onFailure(String message) {}
        });
        // requestCoins fetches the balance again; the test goes on only once it reads 0 and
        // AdManager reports a rewarded ad ready.
        assertTrue(host.runUntil(() -> coins[0] == 0 && AdManager.getInstance().isRewardReady(), 10000));
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.nav_text2image);
        host.runFor(100);
        View page = main.findCurrentFragment().getView();
        ViewGroup models = page.findViewById(R.id.tg_model);
        // The tab's model buttons must be labelled art_style and then anime_style, in that order.
        assertEquals(host.app.getString(R.string.art_style), ((TextView) models.getChildAt(0)).getText().toString());
        assertEquals(host.app.getString(R.string.anime_style), ((TextView) models.getChildAt(1)).getText().toString());

        ((TextView) page.findViewById(R.id.et_prompts)).setText("a red fox in the snow");
        page.findViewById(R.id.btn_create).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof SaveImageActivity, 20000));
        // the ad's reward (5) less the image (2)
        TextView label = page.findViewById(R.id.btn_coins);
        assertTrue(host.runUntil(() -> "3".equals(label.getText().toString()), 10000));
    }

    @Test
    public void aRecalledPromptComesBackIntoThePrompt() {
        showTab("100");
        tab.findViewById(R.id.tv_recall).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof PromptsGalleryActivity, 10000));
        Activity gallery = host.current;
        RecyclerView rows = gallery.findViewById(R.id.rvGallery);
        // Measures and lays out the list at a fixed 1080×1920 so that its first row, and that
        // row's style list, have child views to click.
        layout(rows);
        RecyclerView styles = rows.getChildAt(0).findViewById(R.id.row_styles);
        styles.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof PromptsGallerDetailsActivity, 5000));
        Activity details = host.current;
        // The chosen style travels in the details screen's CATEGORIE_STYLES extra; its prompt must
        // be non-empty and must end up as the tab's prompt text.
        CategoriesModel.CategoriesDetailStyleModel style =
                (CategoriesModel.CategoriesDetailStyleModel) details.getIntent().getSerializableExtra("CATEGORIE_STYLES");
        details.findViewById(R.id.btnCreateImage).performClick();
        // each screen's result goes back to the one that asked for it
        pass(details, gallery);
        pass(gallery, tab);
        assertFalse(style.getPrompt().isEmpty());
        assertEquals(style.getPrompt(), ((TextView) tab.findViewById(R.id.et_prompts)).getText().toString());
    }

    /**
     * The test delivers each result itself. The from activity must already be finishing, and its
     * result code and data are passed to the to activity with receiveResult, matched by the intent
     * that started from.
     */
    private static void pass(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        ShadowActivity result = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    /**
     * Exact 1080×1920 measure specs, then a layout over the same bounds, as a screen of that size
     * would give.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
