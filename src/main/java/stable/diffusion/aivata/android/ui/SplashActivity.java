/*
 * Runs the launch screen: it signs in, loads the remote config and moves to MainActivity, and on a
 * first run it shows a welcome grid of styles. onCreate reads the cached CONFIG and the
 * FIRST_ENTER flag, then calls init directly or after a network dialog. init records startTime and
 * starts the chain createAuthUser → fetchAppConfig, where either fetch outcome can end in
 * redirectAfterMinDelay, but only while firstEnter is false. While firstEnter is true, the welcome
 * grid's listeners share the activity's clickHandled and selectedIndex fields plus a one-element
 * isFirst array. Picking a style shows a random image from the tutorial JSON and then a
 * five-second splash image; next or skip clears FIRST_ENTER and goes on to MainActivity once
 * configLoaded is set.
 */
package stable.diffusion.aivata.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gyf.immersionbar.ImmersionBar;

import billing.BillingListener;
import billing.PurchaseVerifier;


import app.ui.ServerUrls;

import app.request.NetworkManager;
import app.request.RequestParams;

import appstate.CoinManager;
import appstate.PrefsStore;

import app.callback.AuthCallback;
import app.callback.ResponseCallback;

import app.userauth.AuthRequests;
import app.userauth.Logger;

import billing2.BillingManager;

import app.config.AppConfig;
import app.config.RemoteConfig;

import adapter.ItemAdapter;

import v8.AdTracker;

import app.wallet.WalletManager;


import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stable.diffusion.aivata.android.R;
import stable.diffusion.aivata.android.model.IapModel;
import stable.diffusion.aivata.android.model.WelSelectImageModel;
import stable.diffusion.aivata.android.view.InstagramNftView;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {


    /**
     * Set at the start of init. redirectAfterMinDelay measures the one-second minimum from this
     * time.
     */
    public long startTime;
    /**
     * Created only when the redirect has to wait. As a java.util.Timer, its task runs on the
     * timer's own thread.
     */
    public Timer redirectTimer;
    /**
     * Hidden for the first-run welcome flow, and shown again when next or skip is tapped before
     * the config has loaded.
     */
    public RelativeLayout welcomeLayout;
    /**
     * Loaded from FIRST_ENTER in onCreate. While it is true, neither fetchAppConfig path
     * redirects, so the user stays in the welcome flow; next and skip set it to false.
     */
    public Boolean firstEnter = false;
    /**
     * Set when the config request succeeds or the cached config stands in for it. The next and
     * skip buttons check it before going to MainActivity.
     */
    public boolean configLoaded = false;
    /**
     * Written on each tick of the rotation timer and read in its onFinish to choose the style
     * whose image is shown.
     */
    public int selectedIndex = 0;
    /**
     * Set by a grid tap or the start button, after which further grid taps return at once. Nothing
     * in this class sets it back to false.
     */
    public boolean clickHandled = false;

    /**
     * finish() removes the splash from the back stack, so pressing back in MainActivity does not
     * come back here.
     */
    public final void navigateToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Collects the URLs under tutorial.styles.<imageName>.images in the given JSON string and
     * returns one of them at random. A JSON error, such as a missing "tutorial" object, is caught
     * and returns an empty string.
     */
    public final String pickRandomStyleImage(String imageName, String config) {
        ArrayList<String> imageList = new ArrayList<>();
        try {
            JSONObject configJsonObject = new JSONObject(config);
            JSONObject tutorialJsonObject = configJsonObject.getJSONObject("tutorial");
            if (tutorialJsonObject.has("styles")) {
                JSONObject stylesJsonObject = tutorialJsonObject.getJSONObject("styles");
                if (stylesJsonObject.has(imageName)) {
                    JSONObject imageNameJsonObject = stylesJsonObject.getJSONObject(imageName);
                    if (imageNameJsonObject.has("images")) {
                        JSONArray imageJsonArray = imageNameJsonObject.getJSONArray("images");
                        for (int j = 0; j < imageJsonArray.length(); j++) {
                            String imageUrl = imageJsonArray.optString(j);
                            imageList.add(imageUrl);
                        }
                    }
                }
            }
            // The upper bound of nextInt is exclusive, so with three URLs the index is 0, 1 or 2.
            int randomIndex = ThreadLocalRandom.current().nextInt(0, imageList.size());
            return imageList.get(randomIndex);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The client is initialised before send(). The config is fetched after sign-in, and also when
     * it fails, so that the cached config can stand in.
     */
    public final void createAuthUser() {
        // The request parameters carry the key string resource, the base URL and the config URL,
        // with logging turned off.
        NetworkManager.init(this, new RequestParams(getString(R.string.x_key), ServerUrls.getBaseUrl(this)
                , ServerUrls.getConfigUrl(this)).setLogEnabled(false).build());

        NetworkManager.getInstance().send(new AuthCallback() {
            @Override
            public void onComplete(String uid, boolean isNewUser) {
                Logger.logDebug("createAuthUser onSuccess: " + uid);
                fetchAppConfig();
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.logError("createAuthUser onFailure: " + errorMessage);
                fetchAppConfig();
            }
        });
    }

    /**
     * Collects the product_id of every IAP entry from AppConfig, or none when the list is null. It
     * passes them to BillingManager.init as the first id list, with an empty second list, then
     * attaches the verifier and listener. Both config paths in fetchAppConfig call it after
     * setting the config.
     */
    public void loadIapProducts() {
        List<IapModel> iapList = AppConfig.getInstance().getIapList();

        ArrayList<String> subProductIds = new ArrayList<>();
        if (iapList != null) {
            for (IapModel iapModel : iapList) {
                subProductIds.add(iapModel.product_id);
            }
        }

        BillingManager billingManager = BillingManager.init(this, subProductIds, new ArrayList<>());
        billingManager.setPurchaseVerifier(new PurchaseVerifier());
        billingManager.setPurchaseListener(new BillingListener());
    }

    /**
     * Builds the first-run grid from the names under tutorial.list in the raw coasset resource and
     * wires the grid, start, next and skip controls. The same JSON string is handed to both
     * listeners, so their image URLs come from it and not from the remote config. isFirst is a
     * one-element array so that the adapter and both listeners share one flag; once it is false,
     * unselected cells show their badge.
     */
    public final void setupWelcomeGrid() {
        InputStream inputStream = getResources().openRawResource(R.raw.coasset);

        String jsonString = AuthRequests.readStream(inputStream);

        ArrayList<WelSelectImageModel> imageList = new ArrayList<>();
        try {
            JSONObject configJsonObject = new JSONObject(jsonString);
            if (configJsonObject.has("tutorial")) {
                JSONObject tutorialJsonObject = configJsonObject.getJSONObject("tutorial");
                if (tutorialJsonObject.has("list")) {
                    JSONArray nameArray = tutorialJsonObject.getJSONArray("list");
                    for (int i = 0; i < nameArray.length(); i++) {
                        String imageName = nameArray.optString(i);
                        WelSelectImageModel welSelectImageModel = new WelSelectImageModel();
                        welSelectImageModel.setSelect(false);
                        welSelectImageModel.setName(imageName);
                        imageList.add(welSelectImageModel);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the grid is built from whatever names were read before it, which
            // may be none.
            e.printStackTrace();
        }
        boolean[] isFirst = {true};

        GridView welImageGridView = findViewById(R.id.wel_grid_view);
        ImageView splashImageView = findViewById(R.id.splashImage);
        LinearLayout card = findViewById(R.id.card);
        RelativeLayout contentLayout = findViewById(R.id.contentLayout);
        InstagramNftView instagramNftView = findViewById(R.id.instagramNftView);

        View next = findViewById(R.id.next);
        View welButton = findViewById(R.id.wel_button);
        TextView defaultView = findViewById(R.id.default_view);

        ItemAdapter basicItemAdapter = new ItemAdapter<WelSelectImageModel>(imageList, R.layout.wel_select_item) {
            @Override
            public void convert(ItemAdapter.ItemHolder baseViewHolder, WelSelectImageModel element) {
                ImageView imageView = (ImageView) baseViewHolder.getView(R.id.image_view);
                View badge_view = baseViewHolder.getView(R.id.badge_view);
                // Badges appear only once a selection has started. A selected cell hides its badge
                // again below.
                if (isFirst[0] == false) {
                    badge_view.setVisibility(View.VISIBLE);
                }
                try {
                    InputStream assetsImage;
                    // Selected cells load the build variant of the asset. Example: the name abc
                    // gives wel/im_wel_build_abc.png when selected and wel/im_wel_abc.png
                    // otherwise.
                    if (element.isSelect()) {
                        badge_view.setVisibility(View.GONE);
                        assetsImage = getAssets().open("wel/im_wel_build_" + element.getName() + ".png");
                    } else {
                        assetsImage = getAssets().open("wel/im_wel_" + element.getName() + ".png");
                    }
                    imageView.setImageBitmap(BitmapFactory.decodeStream(assetsImage));
                    assetsImage.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        welImageGridView.setAdapter(basicItemAdapter);
        welImageGridView.setOnItemClickListener(new WelcomeItemClickListener(this, welButton, defaultView, isFirst, imageList, basicItemAdapter, jsonString, instagramNftView, card, splashImageView, contentLayout));


        // next and skip clear FIRST_ENTER so later launches skip the welcome flow. If the config
        // has not arrived yet, firstEnter becomes false so that fetchAppConfig redirects when it
        // finishes, and the welcome layout is shown in the meantime.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.putValue(SplashActivity.this, "FIRST_ENTER", false);
                if (configLoaded) {
                    navigateToMain();
                } else {
                    firstEnter = false;
                    welcomeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same handling as next.
        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.putValue(SplashActivity.this, "FIRST_ENTER", false);
                if (configLoaded) {
                    navigateToMain();
                } else {
                    firstEnter = false;
                    welcomeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        welButton.setOnClickListener(new WelcomeButtonClickListener(this, defaultView, isFirst, imageList, basicItemAdapter, jsonString, instagramNftView, card, splashImageView, contentLayout));
    }

    /**
     * Returns false when the connectivity service is missing, when there is no active network, or
     * when the active network reports itself unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
        return false;
    }

    public final void showNftImage(InstagramNftView instagramNftView, String imageUrl) {
        // Load image into NFT card
        instagramNftView.loadImage(imageUrl);
    }

    /**
     * Swaps the card for the splash image, then after 5000 ms hides it and shows the content
     * layout; the tick callback does nothing. If the activity is finishing by then, the views are
     * left as they are.
     */
    public final void showSplashImage(LinearLayout card, ImageView splashImageView, RelativeLayout contentLayout) {
        card.setVisibility(View.GONE);
        splashImageView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(R.raw.splash_image)
                .into(splashImageView);

        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }

                splashImageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * On failure, falls back to the config cached under "CONFIG", which then counts as loaded. With
     * no cached copy nothing else happens, and on this path configLoaded stays false.
     */
    public final void fetchAppConfig() {
        String configUrl = ServerUrls.getConfigUrl(this);
        // A GET with no body or extra arguments. The callbacks decide whether the app moves on.
        NetworkManager.getInstance().request("GET", configUrl, null, null, null, new ResponseCallback<String>() {
            @Override
            public void onFailure(String errorMessage) {
                Logger.logDebug("query config: onResponseFailed: " + errorMessage);
                // Falls back to the config cached by an earlier successful fetch. An empty or
                // missing value skips everything below.
                String config = (String) PrefsStore.getValue(SplashActivity.this, "CONFIG", "");
                if (config != null && !config.isEmpty()) {
                    configLoaded = true;
                    RemoteConfig.Companion.getInstance().setConfig(config);
                    loadIapProducts();

                    ArrayList categoriesArrayList = new ArrayList<>();
                    if (RemoteConfig.Companion.getInstance().getCategoryList() != null) {
                        categoriesArrayList.addAll(RemoteConfig.Companion.getInstance().getCategoryList());
                    }

                    // In the first-run flow no redirect happens here; the user leaves through next
                    // or skip instead.
                    if (!firstEnter) {
                        redirectAfterMinDelay();
                    }
                }
            }

            @Override
            public void onSuccess(String response) {
                Logger.logDebug("requestAppConfig: " + response);
                // A successful response replaces the cached CONFIG, so it becomes the fallback
                // when a later fetch fails.
                configLoaded = true;
                PrefsStore.putValue(SplashActivity.this, "CONFIG", response);
                RemoteConfig.Companion.getInstance().setConfig(response);
                loadIapProducts();

                ArrayList categoriesArrayList = new ArrayList<>();
                if (RemoteConfig.Companion.getInstance().getCategoryList() != null) {
                    categoriesArrayList.addAll(RemoteConfig.Companion.getInstance().getCategoryList());
                }

                //init tracer
                AdTracker.tracker.init(SplashActivity.this);

                // The wallet receives the raw config and the domain URL taken from the parsed
                // remote config.
                WalletManager.getInstance().setConfigData(response);
                WalletManager.getInstance().setEndpointUrl(RemoteConfig.Companion.getInstance().getUrlDomain(SplashActivity.this));

                // The redeem-points value from the remote config becomes the coin threshold.
                int threshold = RemoteConfig.Companion.getInstance().getRedeemPoints(SplashActivity.this);
                CoinManager.getInstance().setThreshold(threshold);
                Logger.log("nftPointsPrice: " + RemoteConfig.Companion.getInstance().getCountryCode(SplashActivity.this) + " " + threshold);
                Logger.log("PolygonContract: " + app.nft.util.AppConfig.getMintContract());

                if (!firstEnter) {
                    redirectAfterMinDelay();
                }
            }
        });
    }

    /**
     * Keeps the splash on screen for at least one second from startTime. Example: a config that
     * arrives after 300 ms schedules navigation in 700 ms, while one after 1200 ms navigates at
     * once.
     */
    public final void redirectAfterMinDelay() {
        long elapsedTime = System.currentTimeMillis() - startTime;

        if (elapsedTime >= 1000) {
            navigateToMain();
        } else {
            redirectTimer = new Timer();
            TimerTask redirectTask = new TimerTask() {
                @Override
                public void run() {
                    navigateToMain();
                }
            };
            redirectTimer.schedule(redirectTask, 1000 - elapsedTime);
        }
    }

    /**
     * startTime is taken before the auth call, so the one-second minimum counts the whole network
     * chain. On a first run the welcome layout is hidden and the grid is set up; otherwise only
     * the config callbacks move the user on.
     */
    public final void init() {
        // Record actual start time
        startTime = System.currentTimeMillis();

        createAuthUser();
        welcomeLayout = findViewById(R.id.welcomeLayout);
        // Boolean.TRUE.equals also treats a null value as false.
        if (Boolean.TRUE.equals(firstEnter)) {
            welcomeLayout.setVisibility(View.GONE);
            setupWelcomeGrid();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Logger.logDebug("x-key: ");
        Logger.logDebug("domain: " + ServerUrls.getDomain(this));
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        String config = (String) PrefsStore.getValue(this, "CONFIG", "");
        // FIRST_ENTER defaults to true, so a fresh install starts in the welcome flow.
        firstEnter = (Boolean) PrefsStore.getValue(this, "FIRST_ENTER", true);

        // With a cached config or a reported network, init runs at once. Otherwise a reminder
        // dialog appears, and init still runs once it is confirmed.
        if ((config != null && !config.isEmpty()) || isNetworkAvailable(this)) {
            init();
        } else {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Remind")
                    .setMessage("Please check your network and try to re-enter the App, otherwise it may not work.")
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            init();
                        }
                    })
                    .show();
        }
    }

    /**
     * Handles a tap on a welcome cell. Only the first tap counts, guarded by clickHandled: it
     * marks that cell selected, disables the start button, hides skip and clears the shared
     * isFirst flag so other cells show badges. It then shows a random image for the tapped style
     * and, after one second, the splash image. The fields hold the activity, its views, and the
     * grid's list and adapter.
     */
    public static class WelcomeItemClickListener implements AdapterView.OnItemClickListener {
        public final SplashActivity splashActivity;
        public final View startButton;
        public final TextView skipText;
        public final boolean[] initialState;
        public final ArrayList<WelSelectImageModel> images;
        public final ItemAdapter adapter;
        public final String configJson;
        public final InstagramNftView nftView;
        public final LinearLayout overlayLayout;
        public final ImageView splashImage;
        public final RelativeLayout contentLayout;

        public WelcomeItemClickListener(
            SplashActivity splashActivity,
            View startButton,
            TextView skipText,
            boolean[] initialState,
            ArrayList<WelSelectImageModel> images,
            ItemAdapter adapter,
            String configJson,
            InstagramNftView nftView,
            LinearLayout overlayLayout,
            ImageView splashImage,
            RelativeLayout contentLayout
        ) {
            this.splashActivity = splashActivity;
            this.startButton = startButton;
            this.skipText = skipText;
            this.initialState = initialState;
            this.images = images;
            this.adapter = adapter;
            this.configJson = configJson;
            this.nftView = nftView;
            this.overlayLayout = overlayLayout;
            this.splashImage = splashImage;
            this.contentLayout = contentLayout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (splashActivity.clickHandled) {
                return;
            }

            splashActivity.clickHandled = true;
            startButton.setEnabled(false);
            skipText.setVisibility(View.INVISIBLE);
            initialState[0] = false;

            // Create new selected item
            WelSelectImageModel selectedItem = new WelSelectImageModel();
            selectedItem.setSelect(true);
            selectedItem.setName(images.get(position).getName());
            // The item is replaced with a new model rather than changed in place, and
            // notifyDataSetChanged makes the grid redraw from the list.
            images.set(position, selectedItem);
            adapter.notifyDataSetChanged();

            // Show selected image immediately
            String imageUrl = splashActivity.pickRandomStyleImage(images.get(position).getName(), configJson);
            splashActivity.showNftImage(nftView, imageUrl);

            // Start 1 second countdown
            new SelectionCountDownTimer(this, 1000, 1000).start();
        }

        /**
         * Built with millis and interval both 1000, so onFinish runs about one second after start.
         * The splash is skipped if the activity is already finishing.
         */
        public static class SelectionCountDownTimer extends CountDownTimer {

            public final WelcomeItemClickListener listener;

            public SelectionCountDownTimer(
                WelcomeItemClickListener listener,
                long millis,
                long interval
            ) {
                super(millis, interval);
                this.listener = listener;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // No action needed during countdown
            }

            @Override
            public void onFinish() {
                if (listener.splashActivity.isFinishing()) {
                    return;
                }

                // Show splash screen
                listener.splashActivity.showSplashImage(listener.overlayLayout, listener.splashImage, listener.contentLayout);
            }
        }
    }

    /**
     * Start-button handler. It marks the click handled, disables itself, hides skip and clears
     * isFirst, then runs a four-second random highlight over the grid. The last cell picked
     * decides which style image is shown before the splash.
     */
    public static class WelcomeButtonClickListener implements View.OnClickListener {
        public final SplashActivity splashActivity;
        public final TextView skipText;
        public final boolean[] initialState;
        public final ArrayList<WelSelectImageModel> images;
        public final ItemAdapter adapter;
        public final String configJson;
        public final InstagramNftView nftView;
        public final LinearLayout overlayLayout;
        public final ImageView splashImage;
        public final RelativeLayout contentLayout;

        public WelcomeButtonClickListener(
            SplashActivity splashActivity,
            TextView skipText,
            boolean[] initialState,
            ArrayList<WelSelectImageModel> images,
            ItemAdapter adapter,
            String configJson,
            InstagramNftView nftView,
            LinearLayout overlayLayout,
            ImageView splashImage,
            RelativeLayout contentLayout
        ) {
            this.splashActivity = splashActivity;
            this.skipText = skipText;
            this.initialState = initialState;
            this.images = images;
            this.adapter = adapter;
            this.configJson = configJson;
            this.nftView = nftView;
            this.overlayLayout = overlayLayout;
            this.splashImage = splashImage;
            this.contentLayout = contentLayout;
        }

        @Override
        public void onClick(View v) {
            // Blocks later grid taps, and taps on this button, from starting a second selection.
            splashActivity.clickHandled = true;
            v.setEnabled(false);
            // Hide skip text
            skipText.setVisibility(View.INVISIBLE);

            // Start random rotation
            int[] lastSelectedIndex = {-1};
            initialState[0] = false;

            // 4 seconds total duration
            new RandomRotationTimer(this, 4000, 200, lastSelectedIndex).start();
        }

        /**
         * Ticks every 200 ms for 4000 ms, roughly 20 ticks. Because each pick is between 0 and 8,
         * only the first nine cells take part. onFinish uses the last selectedIndex to choose the
         * image, then starts the splash.
         */
        public static class RandomRotationTimer extends CountDownTimer {

            public final WelcomeButtonClickListener listener;
            public final int[] lastSelectedIndex;

            public RandomRotationTimer(WelcomeButtonClickListener listener, long millis, long interval, int[] lastSelectedIndex) {
                super(millis, interval);
                this.listener = listener;
                this.lastSelectedIndex = lastSelectedIndex;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Randomly select index between 0-8
                listener.splashActivity.selectedIndex = (int) (Math.random() * 9);

                // Create new selected item
                WelSelectImageModel selectedItem = new WelSelectImageModel();
                selectedItem.setSelect(true);
                selectedItem.setName(listener.images.get(listener.splashActivity.selectedIndex).getName());
                // Selecting comes before clearing, so when a tick repeats the previous index the
                // cell stays selected instead of being cleared.
                listener.images.set(listener.splashActivity.selectedIndex, selectedItem);

                // Cancel previous selection, unless this tick picked the same item again
                if (lastSelectedIndex[0] != -1 && lastSelectedIndex[0] != listener.splashActivity.selectedIndex) {
                    WelSelectImageModel prevItem = new WelSelectImageModel();
                    prevItem.setSelect(false);
                    prevItem.setName(listener.images.get(lastSelectedIndex[0]).getName());
                    listener.images.set(lastSelectedIndex[0], prevItem);
                }

                // Remembered so the next tick can clear it. The final pick stays selected after
                // the timer ends.
                lastSelectedIndex[0] = listener.splashActivity.selectedIndex;
                listener.adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Nothing is shown if the activity is already finishing.
                if (listener.splashActivity.isFinishing()) {
                    return;
                }

                // Show final selected image
                String imageUrl = listener.splashActivity.pickRandomStyleImage(listener.images.get(listener.splashActivity.selectedIndex).getName(), listener.configJson);
                listener.splashActivity.showNftImage(listener.nftView, imageUrl);

                // Show splash screen
                listener.splashActivity.showSplashImage(listener.overlayLayout, listener.splashImage, listener.contentLayout);
            }
        }
    }
}
