/*
 * Hosts the NFT list fragment and turns a picked photo into the input for CreateNftActivity.
 * pickPhoto opens the EasyPhotos album, and cropPhoto sends the first chosen photo to UCrop under
 * request code 100. onActivityResult then starts CreateNftActivity with the crop output, or with a
 * "URI" string returned under code 102. scheduleRefresh scrolls and reloads the fragment a second
 * later; a "LOGOUT" result or a "_mint" flag on a new intent triggers it. Coins are refreshed on
 * creation and on each new intent.
 */
package com.alnoren.kit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huantansheng.easyphotos.EasyPhotos;

import appstate.AppRouter;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.alnoren.core.base.BaseCoreActivity;
import com.yalantis.ucrop.UCrop;


import app.nft.NftFragment;

import java.io.File;
import java.util.ArrayList;

import app.userauth.Logger;

import app.request.NetworkManager;

import com.huantansheng.easyphotos.callback.SelectCallback;

import app.nft.util.GlideImageLoader;

import app.wallet.WalletManager;

public class NFTMainActivity extends BaseCoreActivity {

    private NftFragment nftFragment;
    private Uri pendingUri;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_nft;
    }

    @Override
    public void initData() {
        // Kept in a field so scheduleRefresh can reach it; it is added under the tag "nft".
        nftFragment = new NftFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, nftFragment, "nft")
                .commit();

        Logger.log("Nid: " + NetworkManager.getInstance().getUserId());

    }

    public void cropPhoto(Photo photo, int code) {
        String cacheDir = getExternalCacheDir().getAbsolutePath();
        File folder = new File(cacheDir, "image");
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }

        // The output name is the photo name without its last extension, or the current time in
        // milliseconds when the name is empty. For example, "IMG_01.png" becomes "IMG_01.jpg" and
        // "a.tar.gz" becomes "a.tar.jpg".
        String photoName = String.valueOf(System.currentTimeMillis());
        final String name = photo.name;
        if (!TextUtils.isEmpty(name)) {
            int dotIndex = name.lastIndexOf(".");
            photoName = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
        }
        File output = new File(folder, photoName + ".jpg");
        // Any existing file with that name is deleted first, so UCrop writes a fresh output at the
        // same path.
        if (output.exists()) {
            output.delete();
        }
        UCrop.Options options = new UCrop.Options();
        // JPEG at quality 100 matches the ".jpg" name chosen above.
        options.setCompressionQuality(100);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setStatusBarColor(getColor(com.alnoren.core.R.color.primary));
        options.setToolbarColor(getColor(com.alnoren.core.R.color.primary));
        options.setToolbarWidgetColor(getColor(android.R.color.white));
        options.setActiveControlsWidgetColor(getColor(R.color.colorAccent));

        pendingUri = photo.uri;
        // The crop result returns to onActivityResult with the given request code.
        UCrop.of(photo.uri, Uri.fromFile(output)).withOptions(options).start(this, code);
    }

    public void pickPhoto() {
        EasyPhotos.createAlbum(this, false, true, GlideImageLoader.getInstance())
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .setGif(false)
                .start(new SelectCallback() {

                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // Only the first selected photo is cropped; cancelling does nothing.
                        if (photos != null && photos.size() >= 1) {
                            Photo photo = photos.get(0);
                            cropPhoto(photo, 100);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void scheduleRefresh() {
        // The no-argument Handler uses the calling thread's looper. After 1000 ms the fragment, if
        // present, is scrolled to the top and refreshed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nftFragment != null) {
                    nftFragment.scrollToTop();
                    nftFragment.startRefresh();
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 101, 102, 103 and 100 are tested first, so the LOGOUT check only sees OK results
        // with other codes. Results for 101 and 103 are taken and ignored.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // no action for this result
        } else if (resultCode == RESULT_OK && requestCode == 102) {
            final Bundle bundle = data.getExtras();
            final String path = bundle.getString("URI");
            if (path != null) {
                CreateNftActivity.startCreateNft(this, Uri.parse(path));
            }
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            // no action for this result
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                CreateNftActivity.startCreateNft(this, resultUri);
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                if (data.getExtras().getBoolean("LOGOUT")) {
                    scheduleRefresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling does not run; the
        // outcome is left to the delegate's clearCache.
        AppRouter.Companion.getInstance().getDelegate().clearCache(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The coin refresh is requested before super.onCreate runs.
        WalletManager.getInstance().refreshCoins();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logDebug("MainActivity onNewIntent");
        // Of the three flags read, only "_mint" leads to an action, a delayed refresh. Coins are
        // refreshed on every new intent.
        final boolean isMintSuccess = intent.getBooleanExtra("_mint_success", false);
        final boolean isMintFrom = intent.getBooleanExtra("_mint_from", false);
        final boolean isMint = intent.getBooleanExtra("_mint", false);
        if (isMint) {
            scheduleRefresh();
        }
        WalletManager.getInstance().refreshCoins();
    }

}
