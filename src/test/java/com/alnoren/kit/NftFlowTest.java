/*
 * Drives the NFT screens from end to end against a local backend. startApp resets the singletons,
 * initialises the wallet, the NFT client and the router, then registers a device and loads the
 * config. That config then feeds RemoteConfig and the wallet's upload settings. Each test opens a
 * screen through AppHost, taps its views and waits with runUntil for the next screen, dialog or
 * toast, and tests that reach the publish screen go back at the end so its polling stops. The test
 * photos are small JPEGs written to the cache folder.
 */
package com.alnoren.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.callback.AuthCallback;
import app.callback.ResponseCallback;
import app.config.RemoteConfig;
import app.nft.NftFragment;
import app.request.NetworkManager;
import app.request.RequestParams;
import app.ui.ServerUrls;
import app.wallet.WalletManager;
import appstate.AppRouter;
import appstate.CoinManager;
import com.alnoren.core.model.InfuraConfig;
import com.alnoren.core.model.IpfsMetadata;
import com.alnoren.core.model.NftBasicModel;
import com.alnoren.core.model.NftDetailModel;
import com.alnoren.core.model.NftMintModel;
import com.google.gson.Gson;
import config.RouterDelegate;
import nft.client.InfuraUploader;
import nft.client.NftClient;
import stable.diffusion.aivata.android.AppHost;

/** Jobs 12 to 14: create, upload, mint and the minted list; the form's checks; the detail's download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NftFlowTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Used to open screens and to wait on conditions; its current field holds the screen in front.
     */
    private final AppHost host = new AppHost();

    /** What AiVataApp and SplashActivity do before the NFT screens open: wallet, client, sign-in, config. */
    @Before
    public void startApp() {
        // Dropping the previous sign-in forces a new registration below.
        NetworkManager.getInstance().auth = null;
        CoinManager.getInstance().init(ctx);
        WalletManager.getInstance().init(ctx);
        // Both cleared, so the upload settings come only from this test's config through
        // setConfigData.
        WalletManager.getInstance().infuraConfig = null;
        WalletManager.getInstance().nftStorageKey = null;
        NftClient.getInstance().initClient(false);
        AppRouter.getInstance().setDelegate(new RouterDelegate());
        NetworkManager.init(ctx, new RequestParams(ctx.getString(stable.diffusion.aivata.android.R.string.x_key),
                ServerUrls.getBaseUrl(ctx), ServerUrls.getConfigUrl(ctx)).setLogEnabled(false).build());
        AtomicReference<String> config = new AtomicReference<>();
        NetworkManager.getInstance().send(new AuthCallback() {
            @Override
            public void onComplete(String userId, boolean isNew) {
                // Chained inside onComplete, so the config is fetched only once the device is
                // registered.
                NetworkManager.getInstance().request("GET", ServerUrls.getConfigUrl(ctx), null, null, null, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        config.set(response);
                    }

                    @Override
                    public void onFailure(String message) {
                        config.set("failed: " + message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // Both failures end the wait with a failed message instead of running into the
                // timeout.
                config.set("failed: " + message);
            }
        });
        // The 30 s cover registration and the config fetch together.
        assertTrue(host.runUntil(() -> config.get() != null, 30000));
        RemoteConfig.Companion.getInstance().setConfig(config.get());
        // The wallet reads its upload settings from the same config text, and its endpoint from
        // the domain RemoteConfig derives.
        WalletManager.getInstance().setConfigData(config.get());
        WalletManager.getInstance().setEndpointUrl(RemoteConfig.Companion.getInstance().getUrlDomain(ctx));
    }

    @Test
    public void createUploadAndMintEndWithTheTokenInTheList() throws Exception {
        // The form gets a plain file path as _data, for the reason given at photo.
        host.open(new Intent(ctx, CreateNftActivity.class).putExtra("_data", photo()));
        ((EditText) host.current.findViewById(R.id.et_name)).setText("Red fox");
        ((EditText) host.current.findViewById(R.id.et_desc)).setText("A fox in the snow");
        // Name and description are filled in, so the form's checks pass and Next opens the
        // preview.
        host.current.findViewById(R.id.bt_next).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof NftPreviewActivity, 5000));

        // Waits up to 30 s for the upload to hand over to the publish screen.
        host.current.findViewById(R.id.bt_upload).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof NftPublishActivity, 30000));
        // The mint goes to the wallet's address; the token is polled for every 5 s.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof NftPublishActivity.MintResultDialog, 60000));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.nft_mint_success_title), ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        // OK on the result dialog leads on to the main NFT screen.
        result.findViewById(R.id.bt_result_ok).performClick();

        assertTrue(host.runUntil(() -> host.current instanceof NFTMainActivity, 5000));
        // Found by its tag so the test can read the list it parsed.
        NftFragment fragment = (NftFragment) ((NFTMainActivity) host.current).getSupportFragmentManager().findFragmentByTag("nft");
        RecyclerView list = host.current.findViewById(R.id.recyclerView);
        // The list must hold exactly the one token just minted.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        NftDetailModel token = fragment.nftListModel.list.get(0);
        assertEquals("Red fox", token.metadata.name);
        // The address shown on the main screen must be the wallet's.
        assertEquals(WalletManager.getInstance().getEthereumAddress(),
                ((TextView) host.current.findViewById(R.id.tv_copy_address)).getText().toString());
    }

    @Test
    public void logOutShowsAndCopiesTheNewWalletsAddress() {
        host.open(new Intent(ctx, NFTMainActivity.class));
        NFTMainActivity main = (NFTMainActivity) host.current;
        TextView address = main.findViewById(R.id.tv_copy_address);
        String old = address.getText().toString();
        // The menu opens settings; logging out then needs the confirm dialog's positive button.
        main.findViewById(R.id.iv_menu).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof SettingsActivity, 5000));
        SettingsActivity settings = (SettingsActivity) host.current;
        settings.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settings finishes once the log-out is confirmed.
        assertTrue(host.runUntil(settings::isFinishing, 5000));

        // Hands the result of settings to main by hand, as its onActivityResult would receive it.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        String current = WalletManager.getInstance().getEthereumAddress();
        // Logging out made a new wallet, so the address has changed.
        assertFalse(current.equals(old));
        // The label is updated later, hence the wait before comparing.
        assertTrue(host.runUntil(() -> address.getText().toString().equals(current), 5000));
        // Tapping the address copies it to the clipboard.
        address.performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(current, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anEmptyNameOrAnAddressOfTheWrongLengthStopsAtTheForm() throws Exception {
        host.open(new Intent(ctx, CreateNftActivity.class).putExtra("_data", photo()));
        CreateNftActivity form = (CreateNftActivity) host.current;
        EditText name = form.findViewById(R.id.et_name);
        // 70 characters are typed but the field keeps 64, so names are capped at that length.
        name.setText(new String(new char[70]).replace('\0', 'a'));
        assertEquals(64, name.length());
        // Emptied again, so Next must be refused with the warning toast.
        name.setText("");
        ((EditText) form.findViewById(R.id.et_desc)).setText("A fox in the snow");
        form.findViewById(R.id.bt_next).performClick();
        assertEquals(ctx.getString(R.string.desc_nft_desc_filed_warning), ShadowToast.getTextOfLatestToast());

        // The lock icon first asks for confirmation; after that a second dialog takes the address.
        form.findViewById(R.id.iv_lock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(100);
        AlertDialog addressDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) addressDialog.findViewById(R.id.et_dialog)).setText("0x1234");
        // The entered 0x1234 is too short to be an address.
        addressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(100);
        assertEquals(ctx.getString(R.string.msg_invalid_wallet_address), ShadowToast.getTextOfLatestToast());
        // The rejected entry leaves the wallet's own address in the field.
        assertEquals(WalletManager.getInstance().getEthereumAddress(), ((TextView) form.findViewById(R.id.et_address)).getText().toString());
        host.runFor(100);
        // The form never moved on to the next screen.
        assertTrue(host.current instanceof CreateNftActivity);
    }

    @Test
    public void aFailedFirstUploaderHandsOnToTheNext() throws Exception {
        // Spoiling the secret makes the first uploader fail, which leaves the upload to the next
        // one.
        InfuraConfig wrongSecret = WalletManager.getInstance().getInfuraConfig();
        wrongSecret.project_sec = "wrong";
        host.open(new Intent(ctx, NftPreviewActivity.class).putExtra("_name", "Fox").putExtra("_desc", "A fox")
                .putExtra("_address", WalletManager.getInstance().getEthereumAddress()).putExtra("_uri", Uri.fromFile(jpeg("fox.jpg"))));
        host.current.findViewById(R.id.bt_upload).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof NftPublishActivity, 30000));
        // The publish screen receives the uploaded metadata's CID and text in _data.
        NftMintModel uploaded = host.current.getIntent().getParcelableExtra("_data");
        assertFalse(uploaded.metadataCid.isEmpty());
        assertTrue(uploaded.metadata.contains("\"image\":\"ipfs://"));
        host.current.onBackPressed(); // stops the publish screen's polling
    }

    @Test
    public void anUploadThatFailedOnEveryUploaderRunsAgainOnTheNextTap() throws Exception {
        InfuraConfig infura = WalletManager.getInstance().getInfuraConfig();
        // The real secret is kept so it can be restored before the second tap.
        String secret = infura.project_sec;
        infura.project_sec = "wrong";
        // Both uploaders now have wrong credentials, so the first tap must end in a toast.
        WalletManager.getInstance().nftStorageKey = "wrong";
        host.open(new Intent(ctx, NftPreviewActivity.class).putExtra("_name", "Fox").putExtra("_desc", "A fox")
                .putExtra("_address", WalletManager.getInstance().getEthereumAddress()).putExtra("_uri", Uri.fromFile(jpeg("fox.jpg"))));
        host.current.findViewById(R.id.bt_upload).performClick();
        assertTrue(host.runUntil(() -> ShadowToast.getLatestToast() != null, 30000));

        infura.project_sec = secret;
        // A second tap on the same screen must start the upload again, and this time it succeeds.
        host.current.findViewById(R.id.bt_upload).performClick();
        assertTrue(host.runUntil(() -> host.current instanceof NftPublishActivity, 30000));
        host.current.onBackPressed(); // stops the publish screen's polling
    }

    @Test
    public void aMalformedAnswerToTheMintOrToAPollIsNoCrash() throws Exception {
        // A publish screen whose mint has been answered and whose token poll is running.
        NftPublishActivity publish = publishing().get();
        // An HTML error page instead of JSON goes straight to the poll callback and to the mint
        // handler, and neither may throw.
        publish.pollCallback.onResult("<html>502 Bad Gateway</html>", 502);
        publish.onMintResponse("<html>502 Bad Gateway</html>");
        // The mint handler reports the unreadable answer with this toast.
        assertEquals("Unknown error: backend error", ShadowToast.getTextOfLatestToast());
        publish.onBackPressed();
    }

    @Test
    public void aPublishScreenDestroyedWhilePollingPollsNoMore() throws Exception {
        // Moves the screen through pause, stop and destroy while its poll timer is live.
        publishing().pause().stop().destroy();
        host.runFor(8000); // the first poll would find the token after 5 s
        // No result dialog was ever shown, so no poll reached the token after the screen was
        // destroyed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof NftPublishActivity.MintResultDialog));
    }

    @Test
    public void theDetailsDownloadWritesTheImageToTheGallery() throws Exception {
        NftDetailModel token = new NftDetailModel();
        token.metadata = new NftDetailModel.Metadata();
        token.metadata.name = "Fox";
        // The image is really uploaded, so the detail screen has something to download.
        token.metadata.image = "ipfs://" + new InfuraUploader().uploadImage(ctx, Uri.fromFile(jpeg("fox.jpg")));
        token.contract_addr = "0x00000000000000000000000000000000a17a7a01";
        token.tokenid = "0x1";
        host.open(new Intent(ctx, MintNftDetailActivity.class).putExtra("_data", token));
        ShadowContentResolver gallery = shadowOf(host.current.getContentResolver());
        // Fixes the id the next insert receives, so the written bytes land in the stream
        // registered for that row's Uri.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);

        host.current.findViewById(R.id.iv_download).performClick();
        // The test waits until the inserted row has been updated, the last step it can observe.
        assertTrue(host.runUntil(() -> !gallery.getUpdateStatements().isEmpty(), 20000));
        byte[] png = written.toByteArray();
        // Bytes 1 to 3 of a PNG signature spell PNG, so the image was saved as PNG rather than as
        // the source JPEG.
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
        ContentValues row = gallery.getInsertStatements().get(0).getContentValues();
        // The display name starts with the token's name and an underscore.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Fox_"));
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    /** The publish screen of an uploaded photo, once the mint is answered and the token is polled for. */
    private ActivityController<NftPublishActivity> publishing() throws Exception {
        InfuraUploader ipfs = new InfuraUploader();
        Uri uri = Uri.fromFile(jpeg("fox.jpg"));
        // The image is uploaded first and its result put into the metadata JSON, which is then
        // uploaded itself.
        String metadata = new Gson().toJson(new IpfsMetadata("Fox", "A fox", ipfs.uploadImage(ctx, uri)));
        Intent intent = new Intent(ctx, NftPublishActivity.class).putExtra("_data", new NftMintModel(metadata, ipfs.uploadMetadata(metadata)))
                .putExtra("_data2", new NftBasicModel(uri, "Fox", "A fox", WalletManager.getInstance().getEthereumAddress()));
        ActivityController<NftPublishActivity> publish = Robolectric.buildActivity(NftPublishActivity.class, intent).setup();
        // A set poll timer shows the mint was answered and polling has begun.
        assertTrue(host.runUntil(() -> publish.get().pollTimer != null, 10000));
        return publish;
    }

    /**
     * The cropped photo. Robolectric's legacy graphics has no ImageDecoder for ImageView.setImageURI
     * of a file: or content: Uri, so the form gets the file's plain path (read as a file by the app).
     */
    private Uri photo() throws Exception {
        return Uri.parse(jpeg("fox.jpg").getPath());
    }

    private File jpeg(String name) throws Exception {
        // A 64 by 48 RGB image with a filled rectangle, written as a JPEG under the given name in
        // the cache folder; reusing a name overwrites the earlier file.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        File file = new File(ctx.getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
