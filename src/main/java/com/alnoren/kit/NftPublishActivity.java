/*
 * Screen that shows the chosen image and name, then starts the mint through the base class and
 * supplies its layout, its two result dialogs and the screen opened afterwards. The base class
 * owns basicModel, mintModel and redeemAndPublish; this subclass only fills the views and picks
 * the dialog texts.
 */
package com.alnoren.kit;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoren.core.flavor.CoreNftPublishActivity;
import com.bumptech.glide.Glide;

import app.nft.util.NftUrlUtils;
import dialog.BaseDialog;

/**
 * Mints the uploaded NFT as soon as it opens and waits for the token; the result dialog leads back
 * to the NFT list.
 */
public class NftPublishActivity extends CoreNftPublishActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_nft_publish;
    }

    @Override
    public void initData() {
        // super.initData must run first, since basicModel and mintModel come from the base class
        // and it may finish the screen.
        super.initData();
        // The base class has finished the screen when a model is missing.
        if (isFinishing()) {
            return;
        }
        ImageView imageView = findViewById(R.id.iv_image);
        TextView nameText = findViewById(R.id.tv_name);
        nameText.setText(basicModel.name);
        Glide.with(this).load(basicModel.uri).apply(NftUrlUtils.buildImageOptions()).into(imageView);
        // The mint starts only after the name and image are bound, and only when the screen was
        // not finishing.
        redeemAndPublish(mintModel);
    }

    @Override
    public BaseDialog createSuccessDialog() {
        // Both dialogs share one class and differ only in their title and message string ids.
        return new MintResultDialog(this, R.string.nft_mint_success_title, R.string.nft_mint_success_desc);
    }

    @Override
    public BaseDialog createFailureDialog() {
        return new MintResultDialog(this, R.string.nft_mint_failed_title, R.string.nft_mint_failed_desc);
    }

    @Override
    public Class<?> getResultActivityClass() {
        return NFTMainActivity.class;
    }

    /** Title, message and an OK button that dismisses it. */
    public static class MintResultDialog extends BaseDialog {
        private final int titleRes;
        private final int messageRes;

        public MintResultDialog(Context context, int titleRes, int messageRes) {
            super(context, false);
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        @Override
        public int getLayoutId() {
            return R.layout.dialog_mint_result;
        }

        @Override
        public void setupViews() {
            ((TextView) findViewById(R.id.tv_result_title)).setText(titleRes);
            ((TextView) findViewById(R.id.tv_result_desc)).setText(messageRes);
            findViewById(R.id.bt_result_ok).setOnClickListener(v -> dismiss());
        }
    }
}
