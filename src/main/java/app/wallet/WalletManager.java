/*
 * Keeps one process-wide Ethereum HD wallet together with the coin balance and the app
 * configuration. init stores the Context and rebuilds the wallet from a mnemonic kept in
 * SecurePrefs, creating and saving a new one on first run, so the address and key getters return
 * empty strings until init has run. getCoins and refreshCoins fetch the balance through NftClient
 * and store non-negative values in CoinManager. getCoins answers one caller, while refreshCoins
 * notifies every registered listener with the stored count. The config, endpoint, storage key and
 * Infura settings are cached here for other callers.
 */
package app.wallet;

import android.content.Context;
import android.text.TextUtils;

import appstate.CoinManager;

import app.callback.ResponseCallback;

import com.alnoren.core.model.InfuraConfig;

import java.util.ArrayList;
import java.util.HashSet;

import nft.client.NftClient;
import nft.client.UploadProvider;

import org.json.JSONException;
import org.json.JSONObject;

import app.userauth.Logger;
import app.userauth.SecurePrefs;

import app.nft.util.AppConfig;
import app.nft.util.HexUtils;

import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;

public final class WalletManager {

    /**
     * INSTANCE is built when SingletonHolder is first loaded, which is the first getInstance call,
     * and JVM class initialization makes that creation happen once.
     */
    public static final class SingletonHolder {
        public static final WalletManager INSTANCE = new WalletManager();

        public static WalletManager get() {
            return INSTANCE;
        }
    }

    public final ArrayList<OnCoinsChangedListener> coinsListeners = new ArrayList<>();
    /**
     * getTokenIds returns this set as-is, so callers read and change this same shared set.
     */
    public final HashSet<String> tokenIds = new HashSet<>();
    public Context context;
    public HDWallet wallet;
    public String endpointUrl;
    public JSONObject configData;
    public UploadProvider provider = UploadProvider.INFURA;
    public InfuraConfig infuraConfig;
    /**
     * Starts as an empty string rather than null, so getMintedTokenId returns null only after
     * setMintedTokenId is passed null.
     */
    public String mintedTokenId = "";
    public String nftStorageKey;

    public static WalletManager getInstance() {
        return SingletonHolder.get();
    }

    public String getMintedTokenId() {
        return mintedTokenId;
    }

    public String getNftStorageKey() {
        // Cached after the first non-empty value, so a null or empty cache repeats the AppConfig
        // lookup on every call.
        if (TextUtils.isEmpty(nftStorageKey)) {
            nftStorageKey = AppConfig.getNftStorageKey();
        }
        return nftStorageKey;
    }

    public HashSet<String> getTokenIds() {
        return tokenIds;
    }

    public String getEthereumAddress() {
        if (wallet != null) {
            return wallet.getAddressForCoin(CoinType.ETHEREUM);
        }
        return "";
    }

    public String getPrivateKey() {
        // wallet stays null until init runs; the result is the Ethereum private key bytes as a hex
        // string.
        if (wallet != null) {
            return HexUtils.toHexString(wallet.getKeyForCoin(CoinType.ETHEREUM).data());
        }
        return "";
    }

    public String getMnemonic() {
        // Reads the saved phrase rather than the live wallet, so it needs the Context set by init,
        // and it returns an empty string if nothing was saved.
        return SecurePrefs.getEncrypted(context, "_wallet_mnemonic", "");
    }

    public void init(Context context) {
        this.context = context;
        createOrLoadWallet();
    }

    public final void createOrLoadWallet() {
        String mnemonic = SecurePrefs.getEncrypted(context, "_wallet_mnemonic", "");
        // An empty stored value means first run: a wallet with 128-bit strength (a 12-word BIP39
        // phrase) and an empty passphrase is created, and its mnemonic is saved so later launches
        // rebuild the same keys.
        if (TextUtils.isEmpty(mnemonic)) {
            wallet = new HDWallet(128, "");
            SecurePrefs.putEncrypted(context, "_wallet_mnemonic", wallet.mnemonic());
        } else wallet = new HDWallet(mnemonic, "");
    }

    public void getCoins(CoinsCallback callback) {
        NftClient.getInstance().getUserCoins(new ResponseCallback<String>() {
            @Override
            public void onFailure(String error) {
                Logger.logDebug("onResponseFailed: " + error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Expects a body shaped like {"data":{"coins":N}}; a non-JSON body or a
                    // missing field goes to the catch and reports failure.
                    int updatedCoins = json.getJSONObject("data").getInt("coins");
                    // Negative counts are not stored but still reach the callback: for coins = -1,
                    // CoinManager keeps its old value and onSuccess(-1) runs.
                    if (updatedCoins >= 0) CoinManager.getInstance().setCoins(updatedCoins);
                    callback.onSuccess(updatedCoins);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
                // Logged after the try, so it runs for both parsed and unparseable responses.
                Logger.logDebug("getCoins: " + response);
            }
        });
    }

    public void addOnCoinsChangedListener(OnCoinsChangedListener listener) {
        // A repeat registration (by equals) is ignored, so each listener is called once per
        // dispatch.
        if (!coinsListeners.contains(listener)) {
            coinsListeners.add(listener);
        }
    }

    public final void dispatchCoinsChanged() {
        // Every listener gets CoinManager's stored count, not the raw server value; listeners must
        // not add or remove themselves here, since changing the ArrayList during this loop throws
        // ConcurrentModificationException.
        for (OnCoinsChangedListener listener : coinsListeners) {
            listener.onCoinsChanged(CoinManager.getInstance().loadCoins());
        }
    }

    public void setEndpointUrl(String url) {
        this.endpointUrl = url;
    }

    public String getEndpointUrl() {
        return this.endpointUrl;
    }

    public void setMintedTokenId(String tokenId) {
        this.mintedTokenId = tokenId;
    }

    public void setConfigData(String json) {
        try {
            // On a parse failure the previous configData is kept, so a bad string does not clear
            // earlier config.
            configData = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getConfigData() {
        if (configData != null) try {
            // Returns the inner "data" object; the result is null when no config was set or the
            // config has no "data" object.
            return configData.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        else Logger.logWarning("getConfigData is empty");
        return null;
    }

    public void removeCoinsChangedListener(OnCoinsChangedListener listener) {
        coinsListeners.remove(listener);
    }

    public boolean hasAtLeastCoins(int requiredCoins) {
        // Compares against the locally stored count, which reflects the last stored fetch rather
        // than a live server value.
        return CoinManager.getInstance().loadCoins() >= requiredCoins;
    }

    public InfuraConfig getInfuraConfig() {
        // Cached once non-null; a null result from AppConfig is fetched again on the next call.
        if (infuraConfig == null) {
            infuraConfig = AppConfig.getInfuraConfig();
        }
        return infuraConfig;
    }

    /**
     * Same fetch and parse as getCoins, but the result goes to the registered listeners instead of
     * a callback, and failures are only logged.
     */
    public void refreshCoins() {
        NftClient.getInstance().getUserCoins(new ResponseCallback<String>() {
            @Override
            public void onFailure(String error) {
                Logger.logDebug("onResponseFailed: " + error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int updatedCoins = json.getJSONObject("data").getInt("coins");
                    if (updatedCoins >= 0) CoinManager.getInstance().setCoins(updatedCoins);
                    // Also runs when the server count was negative and not stored, so listeners
                    // then receive the unchanged stored count.
                    dispatchCoinsChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.logDebug("getCoins: " + response);
            }
        });
    }

    public interface CoinsCallback {
        void onSuccess(int coins);

        void onFailure();
    }

    public interface OnCoinsChangedListener {
        void onCoinsChanged(int coins);
    }
}
