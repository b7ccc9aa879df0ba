/*
 * Lets the user enter a name, description and owner address for an image before previewing it as
 * an NFT. initData binds the views and listeners, fills the address with the wallet's Ethereum
 * address, locks that field and shows any image URI passed in the "_data" extra. Every edit to the
 * name, description or address runs updateButtonStates, which compares the fields with that
 * default address to decide whether the reset button shows. The address can only be replaced
 * through the unlock dialog followed by the address dialog. Later images arrive through
 * onActivityResult and setImageUri, and validateAndPreview checks the fields before launching the
 * preview with them and the stored imageUri.
 */
package com.alnoren.kit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import appstate.AppRouter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.alnoren.core.base.BaseCoreActivity;
import com.alnoren.core.flavor.CoreNftPreviewActivity;
import com.yalantis.ucrop.UCrop;

import input.LengthLimitWatcher;

import java.util.Objects;

import app.userauth.Logger;

import app.nft.util.CopyUtils;
import app.nft.util.NftUrlUtils;

import app.wallet.WalletManager;

public class CreateNftActivity extends BaseCoreActivity {

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView resetButton;
    private ImageView changeImageButton;
    private EditText nameEdit;
    private EditText descEdit;
    private ImageView helpButton;
    private ImageView lockButton;
    private TextView addressText;
    private AppCompatButton nextButton;
    private ShapeableImageView imageView;

    /**
     * The last image shown. Only setImageUri sets it, and validateAndPreview passes it to the
     * preview screen as it is.
     */
    private Uri imageUri;

    /**
     * The wallet address read in initData. The reset action restores it, and updateButtonStates
     * compares against it ignoring case.
     */
    private String defaultAddress;

    /**
     * NFTMainActivity calls this after a crop or after a "URI" result. The URI travels under
     * "_data", which initData reads; a failed startActivity is printed and swallowed.
     */
    public static void startCreateNft(Activity activity, Uri imageUri) {
        try {
            Intent intent = new Intent(activity, CreateNftActivity.class);
            intent.putExtra("_data", imageUri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_nft;
    }

    @Override
    public void initData() {
        titleLayout = findViewById(R.id.layout_title);
        backButton = findViewById(R.id.iv_back);
        resetButton = findViewById(R.id.iv_reset);
        nameEdit = findViewById(R.id.et_name);
        descEdit = findViewById(R.id.et_desc);
        helpButton = findViewById(R.id.iv_help);
        lockButton = findViewById(R.id.iv_lock);
        addressText = findViewById(R.id.et_address);
        nextButton = findViewById(R.id.bt_next);
        imageView = findViewById(R.id.iv_image);
        changeImageButton = findViewById(R.id.iv_change_image);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(CreateNftActivity.this)
                        .setTitle(R.string.wallet_address_info)
                        .setMessage(R.string.desc_wallet_info)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });

        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a new image is left to the router delegate; image results that come
                // back to this screen are handled in onActivityResult.
                AppRouter.Companion.getInstance().getDelegate().bindActivity(CreateNftActivity.this);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(CreateNftActivity.this)
                        .setTitle(R.string.reset_metadata)
                        .setMessage(R.string.desc_dialog_reset_address)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the text fields fires their watchers, which already
                                // call updateButtonStates. The explicit call afterwards also
                                // covers the restored address, which has no watcher.
                                nameEdit.setText("");
                                descEdit.setText("");
                                addressText.setText(defaultAddress);
                                updateButtonStates();
                            }
                        })
                        .show();
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnlockDialog();
            }
        });
        defaultAddress = WalletManager.getInstance().getEthereumAddress();
        addressText.setText(defaultAddress);
        // Disabled, so the address changes only through the lock button's unlock and address
        // dialogs.
        addressText.setEnabled(false);

        // validateAndPreview checks the same limits, 64 and 512 characters, again after trimming.
        nameEdit.addTextChangedListener(new LengthLimitWatcher(nameEdit, 64) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateButtonStates();
            }
        });
        descEdit.addTextChangedListener(new LengthLimitWatcher(descEdit, 512) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateButtonStates();
            }
        });
        descEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.logDebug("onFocusChange: " + hasFocus);
            }
        });
        descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done hides the keyboard and clears focus. Returning false leaves the event
                // unconsumed, so the default editor action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    descEdit.clearFocus();
                    CopyUtils.hideKeyboard(descEdit);
                }

                return false;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndPreview();
            }
        });

        // Only a non-null URI is shown; without one, imageUri stays null.
        Intent intent = getIntent();
        if (intent != null) {
            Uri imageUri = intent.getParcelableExtra("_data");
            if (imageUri != null) {
                setImageUri(imageUri);
            }
        }
    }


    private void showAddressDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_edittext, findViewById(R.id.item_lin_ed));
        final EditText input = dialogView.findViewById(R.id.et_dialog);
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.enter_your_wallet_address)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable editable = input.getText();
                        // requireNonNull throws a NullPointerException if the field gives no
                        // Editable, which ends the click handler.
                        Objects.requireNonNull(editable);
                        final String address = editable.toString().trim();
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(CreateNftActivity.this, R.string.msg_invalid_wallet_address, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only the length is checked: the trimmed text must be exactly 42
                        // characters, the length of a 0x-prefixed 40-digit hex address, and its
                        // characters are not checked. For example, "0x" followed by 39 digits (41
                        // characters) gets the same toast as empty input.
                        if (address.length() != 42) {
                            Toast.makeText(CreateNftActivity.this, R.string.msg_invalid_wallet_address, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The address is shown as typed. updateButtonStates compares it with the
                        // default ignoring case, so an address that differs only in case counts as
                        // the default.
                        addressText.setText(address);
                        updateButtonStates();
                    }
                })
                .show();
    }

    /**
     * The checks run in order and stop at the first failure with a toast: non-empty name,
     * non-empty description, name at most 64 and description at most 512 characters after
     * trimming, then a non-empty address. The name and description are passed on trimmed; the
     * address is passed as displayed.
     */
    private void validateAndPreview() {
        final String nftName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nftName)) {
            Toast.makeText(this, R.string.desc_nft_desc_filed_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        final String nftDesc = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nftDesc)) {
            Toast.makeText(this, R.string.desc_nft_desc_filed_warning, Toast.LENGTH_SHORT).show();
            return;
        }

        if (nftName.length() > 64) {
            Toast.makeText(this, R.string.msg_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (nftDesc.length() > 512) {
            Toast.makeText(this, R.string.msg_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        final String nftAddress = addressText.getText().toString();

        if (TextUtils.isEmpty(nftAddress)) {
            Toast.makeText(this, R.string.msg_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.logDebug("defaultEthAddress: " + defaultAddress);
        Logger.logDebug("customEthAddress: " + nftAddress);
        // The preview gets the stored imageUri, which is still null if no image was ever set.
        CoreNftPreviewActivity.launch(this, nftName, nftDesc, nftAddress, imageUri, NftPreviewActivity.class);
    }

    /**
     * Skipping both Glide caches means a URI pointing at a rewritten file, such as a crop output
     * saved again under the same name, loads fresh instead of from cache. setImageURI shows the
     * image first, then Glide loads into the same view.
     */
    private void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageURI(imageUri);
        Glide.with(this)
                .load(imageUri)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(NftUrlUtils.buildImageOptions())
                .into(imageView);
    }

    /**
     * Confirming the warning opens the address dialog; cancelling keeps the locked address.
     */
    private void showUnlockDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_warning)
                .setMessage(R.string.desc_dialog_unlock_address)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAddressDialog();
                    }
                })
                .show();
    }

    /**
     * Returns early if the views are not bound yet. The reset button hides only when the address
     * equals the default ignoring case and both text fields are empty, so one typed character in
     * the name makes it visible. If defaultAddress is null, equalsIgnoreCase returns false and
     * reset stays visible.
     */
    private void updateButtonStates() {
        if (resetButton == null) {
            return;
        }
        final String address = addressText != null ? addressText.getText().toString() : "";

        if (address.equalsIgnoreCase(defaultAddress)
                && TextUtils.isEmpty(nameEdit.getText())
                && TextUtils.isEmpty(descEdit.getText())) {
            resetButton.setVisibility(View.INVISIBLE);
        } else {
            resetButton.setVisibility(View.VISIBLE);
        }

        if (!address.equalsIgnoreCase(defaultAddress)) {
            lockButton.setImageResource(R.drawable.ic_lock);
        } else {
            lockButton.setImageResource(R.drawable.ic_lock);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Four result paths update the image, each only on RESULT_OK. A UCrop result reads its
        // output URI, request code 102 parses the "URI" string extra, and codes 1001 and 200 use
        // the intent's data URI when it is present. Any other result leaves the image as it was.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                Logger.logDebug("resultUri width: " + UCrop.getOutputImageWidth(data) + " height: " + UCrop.getOutputImageHeight(data));
                setImageUri(resultUri);
            }
        } else if (resultCode == RESULT_OK && requestCode == 102) {
            final Bundle bundle = data.getExtras();
            final Uri rootUri = Uri.parse(bundle.getString("URI"));
            setImageUri(rootUri);
        } else if (resultCode == RESULT_OK && requestCode == 1001) {
            Uri uri = data.getData();
            if (uri != null) {
                setImageUri(uri);
            }
        }

        if (resultCode == RESULT_OK && requestCode == 200) {
            if (data != null && data.getData() != null) {
                setImageUri(data.getData());
            }
        }

        // super runs for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
