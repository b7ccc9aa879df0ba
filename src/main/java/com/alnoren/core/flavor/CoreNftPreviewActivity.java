/*
 * Preview screen that reads an NFT's name, description, address and asset Uri from its launch
 * intent, then uploads the asset through a fallback chain of uploaders. startUpload shows the
 * subclass's upload dialog and tries the first uploader. Each failure moves uploadIndex on to the
 * next uploader, and the first success closes the dialog and passes the result to onUploadSuccess.
 * If every uploader fails, the last error message, or a generic one, is shown in a toast.
 */
package com.alnoren.core.flavor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.task.NftMintCallback;

import nft.client.InfuraUploader;
import nft.client.NftClient;
import nft.client.NftStorageUploader;
import nft.client.Uploader;
import app.userauth.Logger;

import com.alnoren.core.R;
import com.alnoren.core.base.BaseCoreActivity;
import com.alnoren.core.model.NftMintModel;

import java.util.ArrayList;
import java.util.List;

public abstract class CoreNftPreviewActivity extends BaseCoreActivity {
    public Uri assetUri;
    public String nftName;
    public String nftDesc;
    public String nftAddress;
    public int uploadIndex = 0;
    public Dialog uploadDialog;
    public final List<Uploader> uploadSteps = new ArrayList<>();

    /**
     * Stores the four values under the keys initData reads; a failure to start the activity is
     * only logged.
     */
    public static void launch(Activity activity, String name, String desc, String address, Uri uri, Class<?> cls) {
        try {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("_name", name);
            intent.putExtra("_desc", desc);
            intent.putExtra("_address", address);
            intent.putExtra("_uri", uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            assetUri = intent.getParcelableExtra("_uri");
            nftName = intent.getStringExtra("_name");
            nftDesc = intent.getStringExtra("_desc");
            nftAddress = intent.getStringExtra("_address");
        }
        // Any missing value closes the screen before the uploaders are added, which leaves
        // uploadSteps empty.
        if (TextUtils.isEmpty(nftName)
                || TextUtils.isEmpty(nftDesc)
                || TextUtils.isEmpty(nftAddress)
                || assetUri == null) {
            finish();
            return;
        }
        // The order sets the fallback: InfuraUploader is tried first, then NftStorageUploader.
        uploadSteps.add(new InfuraUploader());
        uploadSteps.add(new NftStorageUploader());
    }

    public void startUpload() {
        uploadDialog = createUploadDialog();
        uploadDialog.show();
        uploadIndex = 0;
        uploadCurrentAsset();
    }

    /**
     * startUpload resets uploadIndex, so a new upload after every step has failed tries each
     * uploader again from the first.
     */
    public final void uploadCurrentAsset() {
        // Reached only when uploadSteps is empty or the index is past its end; a generic error is
        // shown.
        if (uploadIndex >= uploadSteps.size()) {
            hideLoading();
            Toast.makeText(CoreNftPreviewActivity.this, getString(R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }
        final Uploader uploader = uploadSteps.get(uploadIndex);
        NftClient.getInstance().uploadNftAsset(this, assetUri, nftName, nftDesc,
                uploader, new NftMintCallback<NftMintModel>() {
                    @Override
                    public void onSuccess(NftMintModel model) {
                        Logger.logDebug("uploadAssetsToIpfs: " + model);
                        hideLoading();
                        onUploadSuccess(model);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // With two uploaders, a first failure retries with index 1, and a second
                        // failure reaches index 2 and shows the error toast.
                        uploadIndex++;

                        if (uploadIndex >= uploadSteps.size()) {
                            hideLoading();
                            Toast.makeText(CoreNftPreviewActivity.this, TextUtils.isEmpty(t.getMessage()) ?
                                    getString(R.string.msg_unknown_error) : t.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            uploadCurrentAsset();
                        }
                    }
                });
    }

    /**
     * Dismisses only uploadDialog, on the calling thread. The base class's loadingDialog is left
     * as it is.
     */
    @Override
    public void hideLoading() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Called after uploadDialog is dismissed, with the model from the uploader that succeeded.
     */
    public abstract void onUploadSuccess(NftMintModel model);
    /**
     * Called on each startUpload; the returned dialog is shown, and hideLoading closes it later.
     */
    public abstract Dialog createUploadDialog();
}
