/*
 * Settings screen with two actions: opening the secret phrase screen and a confirmed log out.
 */
package com.alnoren.kit;

import android.content.Intent;

import com.alnoren.core.base.BaseCoreActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.userauth.SecurePrefs;
import app.wallet.WalletManager;

/**
 * Wallet settings: the secret phrase screen and log out. Log out drops the stored wallet, makes a
 * new one and returns RESULT_OK with "LOGOUT" = true, so the NFT screen reloads.
 */
public class SettingsActivity extends BaseCoreActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_nft_settings;
    }

    @Override
    public void initData() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_secret_phrase).setOnClickListener(v ->
                startActivity(new Intent(this, SecretPhraseWarningActivity.class)));
        // Log out runs only from the dialog's positive button; cancel has no listener and just
        // closes the dialog.
        findViewById(R.id.tv_logout).setOnClickListener(v -> new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.nft_logout)
                .setMessage(R.string.nft_logout_desc)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> logout())
                .show());
    }

    private void logout() {
        // The phrase stored under _wallet_mnemonic is overwritten before createOrLoadWallet runs,
        // so the wallet call sees the cleared value.
        SecurePrefs.putEncrypted(this, "_wallet_mnemonic", "");
        WalletManager.getInstance().createOrLoadWallet();
        // setResult comes before finish so the caller receives RESULT_OK with the LOGOUT extra.
        setResult(RESULT_OK, new Intent().putExtra("LOGOUT", true));
        finish();
    }
}
