/*
 * Screen with a back button and a reveal button; the phrase text is filled only when reveal is
 * tapped.
 */
package com.alnoren.kit;

import android.view.View;
import android.widget.TextView;

import com.alnoren.core.base.BaseCoreActivity;

import app.wallet.WalletManager;

/**
 * Warns that the secret phrase gives full access to the wallet, and shows the stored phrase when
 * asked.
 */
public class SecretPhraseWarningActivity extends BaseCoreActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_secret_phrase;
    }

    @Override
    public void initData() {
        TextView phraseText = findViewById(R.id.tv_phrase);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_reveal).setOnClickListener(v -> {
            // The phrase is read from WalletManager at tap time, and the reveal button then hides
            // itself so it fires once per screen.
            phraseText.setText(WalletManager.getInstance().getMnemonic());
            phraseText.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
        });
    }
}
