/*
 * Handles the wait after a mint request. onMintResponse parses the backend reply, stores the mint
 * result and starts a Timer that asks for the NFTs the owner holds in the minted contract. The
 * first request is after five seconds, then one every five seconds. Each reply goes to
 * pollCallback, which shows the success dialog once an owned NFT matches the mint's contract and
 * token id; if the configured timeout passes first, the failure dialog is shown instead.
 * Dismissing either dialog stops polling, opens the result activity with the outcome and finishes
 * this screen. startQueryTimer needs contractModel, which initData sets, and mintResult.
 */
package com.alnoren.core.flavor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import appstate.AppRouter;
import nft.client.MainThreadCallback;
import app.nft.util.AppConfig;
import dialog.BaseDialog;
import app.userauth.Logger;
import app.wallet.WalletManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.alnoren.core.R;
import com.alnoren.core.base.BaseCoreActivity;
import com.alnoren.core.model.BaseModel;
import com.alnoren.core.model.MintContractModel;
import com.alnoren.core.model.MintResultModel;
import com.alnoren.core.model.alchemy.GetNftsModel;

import java.lang.reflect.Type;

import java.util.Timer;

public abstract class AbsNftMintQueryActivity extends BaseCoreActivity {

    /**
     * Null while no polling runs; stopPolling cancels it and sets it back to null.
     */
    public Timer pollTimer;
    /**
     * Set by whichever of the two dialogs is shown first and never cleared, so only one dialog can
     * ever appear.
     */
    public boolean dialogShown = false;
    public MintResultModel mintResult;
    /**
     * Start of polling in milliseconds; MintQueryRunnable measures the elapsed time against the
     * timeout from here.
     */
    public long startTime;
    public String alchemyUrl;
    public MintContractModel contractModel;
    /**
     * Gets each owned-NFTs reply. Errors are ignored, so polling just goes on until the next tick
     * or the timeout.
     */
    public final MainThreadCallback pollCallback = new MainThreadCallback() {
        @Override
        public void onResult(String response, int status) {
            if (matchesOwnedNft(response)) {
                showSuccessDialog();
            }
        }

        @Override
        public void onError(String errorMessage) {
        }
    };

    @Override
    public void initData() {
        // A subclass that overrides createContractModel changes the contract whose
        // client_waiting_timeout startQueryTimer reads.
        contractModel = createContractModel();
    }

    public abstract String getOwnerAddress();

    /**
     * Compares two hex strings ignoring case and a leading lowercase 0x, so "0xAbC" equals "abc".
     * It returns false if either string is null or empty.
     */
    public final boolean addressEquals(String s, String s2) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s2)) {
            return false;
        }
        s = s.startsWith("0x") ? s.toLowerCase().substring(2) : s.toLowerCase();
        s2 = s2.startsWith("0x") ? s2.toLowerCase().substring(2) : s2.toLowerCase();
        return s.equalsIgnoreCase(s2);
    }

    /**
     * Cancelling the timer first means no further polls are scheduled for a screen that is
     * finishing.
     */
    public void cancelMint() {
        hideLoading();
        stopPolling();
        finish();
    }

    public abstract BaseDialog createSuccessDialog();

    public abstract BaseDialog createFailureDialog();
    public abstract Class<?> getResultActivityClass();

    public final void showFailureDialog() {
        // Stops a second dialog when a success reply and the timeout both arrive.
        if (dialogShown) return;
        dialogShown = true;

        Dialog dialog = createFailureDialog();
        // Back can't cancel it; however it is dismissed, onMintFailedDismissed follows.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onMintFailedDismissed();
            }
        });
        dialog.show();
    }

    /**
     * Opens the result activity with _mint and _mint_success true. FLAG_ACTIVITY_CLEAR_TOP reuses
     * an existing instance in the task and clears the activities above it. A failure to start it
     * is only logged, and this screen finishes either way.
     */
    public void onMintSuccessDismissed() {
        hideLoading();
        stopPolling();

        try {
            Intent intent = new Intent(this, getResultActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("_mint", true);
            intent.putExtra("_mint_success", true);
            intent.putExtra("_mint_from", isMintFromSource());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    public boolean isMintFromSource(){
        return false;
    }

    /**
     * Same as onMintSuccessDismissed, but sends _mint_success false.
     */
    public void onMintFailedDismissed() {
        hideLoading();
        stopPolling();

        try {
            Intent intent = new Intent(this, getResultActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("_mint", true);
            intent.putExtra("_mint_success", false);
            intent.putExtra("_mint_from", isMintFromSource());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }

    public final void showSuccessDialog() {
        if (dialogShown) return;
        dialogShown = true;

        Dialog dialog = createSuccessDialog();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onMintSuccessDismissed();
            }
        });
        dialog.show();
    }

    public void onMintResponse(String responseJson) {
        AppRouter.Companion.getInstance().getController().onActivityEvent(this);

        Logger.logDebug("mint onResponseSuccess: " + responseJson);

        // Without a Polygon Alchemy URL nothing can be polled, so an error is shown and no timer
        // starts.
        String polygonAlchemyUrl = AppConfig.getPolygonAlchemyUrl();

        if (TextUtils.isEmpty(polygonAlchemyUrl)) {
            hideLoading();
            Toast.makeText(AbsNftMintQueryActivity.this, "Unknown error: api error", Toast.LENGTH_SHORT).show();
            return;
        }

        // The anonymous TypeToken subclass keeps the generic type, so Gson fills data as a
        // MintResultModel.
        Type type = new TypeToken<BaseModel<MintResultModel>>() {
        }.getType();
        BaseModel<MintResultModel> baseModel;
        try {
            baseModel = new Gson().fromJson(responseJson, type);
        } catch (JsonParseException e) {
            // Malformed JSON is handled like a null result and reported as a backend error.
            baseModel = null;
        }

        if (baseModel == null) {
            hideLoading();
            Toast.makeText(AbsNftMintQueryActivity.this, "Unknown error: backend error", Toast.LENGTH_SHORT).show();
            return;
        }

        // A non-200 code or missing data shows the backend message, or a generic string if it is
        // empty; the loading dialog closes and polling never starts.
        if (baseModel.code != 200 || baseModel.data == null) {
            String msg = baseModel.message;

            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.msg_unknown_error);
            }
            Toast.makeText(AbsNftMintQueryActivity.this, msg, Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }

        mintResult = baseModel.data;
        // The Alchemy URL is passed as the first argument of getNftsByOwner on each poll.
        alchemyUrl = polygonAlchemyUrl;
        WalletManager.getInstance().setMintedTokenId(mintResult.tokenid);
        startQueryTimer();
    }

    public MintContractModel createContractModel() {
        return AppConfig.getMintContract();
    }

    public final void startQueryTimer() {
        startTime = System.currentTimeMillis();

        // client_waiting_timeout is in seconds; for example, 120 becomes 120000 ms.
        int timeoutMillis = contractModel.client_waiting_timeout * 1000;
        Logger.logDebug("start queryMintResultOnWeb3: " + startTime);
        pollTimer = new Timer();
        // The first tick comes after 5 s, then one every 5 s; each tick posts its query to the
        // main thread through MintQueryTimerTask.
        pollTimer.schedule(new MintQueryTimerTask(this, timeoutMillis),  5000, 5000);
    }

    public final void stopPolling() {
        if (pollTimer != null) {
            // Cancelling stops future ticks; a query already posted to the main thread can still
            // run once.
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Runs on the main thread from MintQueryRunnable. Unless the screen is finishing, it shows the
     * failure dialog after polling stops.
     */
    public final void handleTimeout() {
        stopPolling();
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailureDialog();
                }
            });
        }
    }

    /**
     * Returns false for empty or unparsable input, no mint result yet, or no owned NFTs. Otherwise
     * it looks for an entry whose contract and token id match the mint result.
     */
    public final boolean matchesOwnedNft(String nftsJson) {
        if (TextUtils.isEmpty(nftsJson) || mintResult == null) {
            return false;
        }

        GetNftsModel model;
        try {
            model = new Gson().fromJson(nftsJson, GetNftsModel.class);
        } catch (JsonParseException e) {
            return false;
        }
        if (model == null || model.ownedNfts == null || model.ownedNfts.size() <= 0) {
            return false;
        }
        // Both sides are lowercased here and again in addressEquals, which also drops a 0x prefix,
        // so a minted token id "0x1a" matches "1A" in the listing.
        String contract = mintResult.contract.toLowerCase();
        String tokenId = mintResult.tokenid.toLowerCase();
        for (GetNftsModel.OwnedNftsModel nft : model.ownedNfts) {
            GetNftsModel.OwnedNftsModel.ContractModel contractModel = nft.contract;
            GetNftsModel.OwnedNftsModel.IdModel idModel = nft.id;
            if (contractModel != null && idModel != null
                    && addressEquals(contract, contractModel.address)
                    && addressEquals(idModel.tokenId, tokenId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back abandons the wait: polling stops and the screen finishes without a dialog or the result
     * screen.
     */
    @Override
    public void onBackPressed() {
        cancelMint();
    }

    /**
     * A screen destroyed some other way, e.g. by a rotation or the system, stops polling too.
     */
    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }
}
