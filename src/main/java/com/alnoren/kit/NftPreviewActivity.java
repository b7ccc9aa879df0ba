/*
 * Shows the name, description and image chosen on the create screen, and starts the inherited
 * upload when the upload button is tapped. The inherited nftName, nftDesc, assetUri and nftAddress
 * fields fill the views. In onUploadSuccess they also build a new NftBasicModel, which goes with
 * the mint model to NftPublishActivity.
 */
package com.alnoren.kit;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import appstate.AppRouter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.imageview.ShapeableImageView;
import com.alnoren.core.flavor.CoreNftPreviewActivity;
import com.alnoren.core.flavor.CoreNftPublishActivity;
import com.alnoren.core.model.NftBasicModel;
import com.alnoren.core.model.NftMintModel;

import dialog.UploadingDialog;

import app.nft.util.NftUrlUtils;

public class NftPreviewActivity extends CoreNftPreviewActivity {

    private ImageView backButton;
    private ShapeableImageView imageView;
    private TextView nameText;
    private TextView descText;
    private AppCompatButton uploadButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nft_preview;
    }

    @Override
    public void initData() {
        // super.initData runs before the views are bound and before the inherited fields are read
        // below.
        super.initData();

        backButton = findViewById(R.id.iv_back);
        imageView = findViewById(R.id.iv_image);
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
        uploadButton = findViewById(R.id.bt_upload);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image hands assetUri and this view to the router delegate.
                AppRouter.Companion.getInstance().getDelegate().loadImageFromUri(NftPreviewActivity.this, assetUri, imageView);
            }
        });
        nameText.setText(nftName);
        descText.setText(nftDesc);
        // Both Glide caches are skipped, so the view loads the current content behind assetUri
        // instead of a cached copy.
        Glide.with(this)
                .load(assetUri)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(NftUrlUtils.buildImageOptions())
                .into(imageView);
    }

    @Override
    public Dialog createUploadDialog() {
        UploadingDialog uploadingDialog = new UploadingDialog(NftPreviewActivity.this);
        // Not cancelable, so a back press or an outside tap does not dismiss the dialog while it
        // shows.
        uploadingDialog.setCancelable(false);
        return uploadingDialog;
    }

    /**
     * nftAddress becomes NftBasicModel.address, which the publish screen returns as the owner
     * address and mints to. That screen closes if either model is null.
     */
    @Override
    public void onUploadSuccess(NftMintModel mintModel) {
        final NftBasicModel basicModel = new NftBasicModel(assetUri, nftName, nftDesc, nftAddress);
        CoreNftPublishActivity.startPublishActivity(this, mintModel, basicModel, NftPublishActivity.class);
    }
}
