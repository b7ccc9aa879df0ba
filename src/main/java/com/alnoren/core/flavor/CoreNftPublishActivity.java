/*
 * Runs the publish step of minting. startPublishActivity passes an NftMintModel and an
 * NftBasicModel as Parcelable extras, and initData reads them back, closing the screen if either
 * model or the inherited contractModel is missing. redeemAndPublish shows loading and, when the
 * coin manager reports rewards, first fetches a redeem code through the router delegate.
 * requestMint then sends the metadata, CID, owner address, contract key and code to NftClient.
 * Failures go to onMintFailed; a successful response goes unchanged to the inherited
 * onMintResponse.
 */
package com.alnoren.core.flavor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import appstate.AppRouter;
import appstate.CoinManager;

import app.callback.ResponseCallback;

import nft.client.NftClient;

import com.alnoren.core.R;
import com.alnoren.core.model.NftBasicModel;
import com.alnoren.core.model.NftMintModel;

import app.userauth.Logger;

import org.json.JSONObject;

import app.nft.util.AppConfig;

public abstract class CoreNftPublishActivity extends AbsNftMintQueryActivity {

    public NftMintModel mintModel;
    public NftBasicModel basicModel;

    /**
     * The extra keys "_data" and "_data2" must match the ones initData reads. If startActivity
     * throws, the exception is only printed, so the caller gets no signal.
     */
    public static void startPublishActivity(Activity activity, NftMintModel mintModel, NftBasicModel basicModel, Class<?> cls) {
        try {
            Intent intent = new Intent(activity, cls);
            intent.putExtra("_data", mintModel);
            intent.putExtra("_data2", basicModel);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        final Intent intent = getIntent();
        if (intent != null) {
            mintModel = intent.getParcelableExtra("_data");
            basicModel = intent.getParcelableExtra("_data2");
        }
        // The screen closes unless both models arrived. Later methods such as getOwnerAddress read
        // basicModel without a null check, so they depend on this exit.
        if (mintModel == null || basicModel == null) {
            finish();
            return;
        }
        // contractModel is inherited and not assigned here; if it is null at this point, the
        // screen also closes.
        if (contractModel == null) {
            finish();
            return;
        }
    }

    @Override
    public String getOwnerAddress() {
        return basicModel.address;
    }

    public void redeemAndPublish(NftMintModel mintModel) {

        showLoading();
        // With no rewards, the mint is sent at once with an empty redeem code.
        if (CoinManager.getInstance().getRewardCount() > 0) {
            AppRouter.Companion.getInstance().getDelegate().requestRedeemCode(this, "redeem-nft", new ResponseCallback<String>() {

                @Override
                public void onFailure(String message) {
                    onMintFailed(message);
                }

                @Override
                public void onSuccess(String response) {
                    // A parse error, a missing "data" object or a missing "code" leaves the code
                    // empty (optString yields "" for an absent key), and the mint still goes
                    // ahead.
                    String redeemCode = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            redeemCode = data.optString("code");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestMint(mintModel, redeemCode);
                }
            });
        } else {
            requestMint(mintModel, "");
        }
    }

    /**
     * The server message is only logged; the user always sees the same generic error text.
     */
    private void onMintFailed(String message) {
        hideLoading();
        Toast.makeText(this, R.string.msg_unknown_error, Toast.LENGTH_SHORT).show();
        Logger.logDebug("mint onResponseFailed: " + message);
    }

    /**
     * The owner address comes from basicModel, which initData requires to be present before the
     * screen stays open.
     */
    private void requestMint(NftMintModel mintModel, String redeemCode) {
        NftClient.getInstance().mintNft(
                mintModel.metadata,
                mintModel.metadataCid,
                basicModel.address,
                AppConfig.getMintContractKey(),
                redeemCode,
                new ResponseCallback<String>() {

                    @Override
                    public void onFailure(String message) {
                        onMintFailed(message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        onMintResponse(response);
                    }
                }
        );
    }

}
