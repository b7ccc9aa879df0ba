/*
 * Static readers over the nft object in the config data that WalletManager holds. Each one reads
 * that object again on every call, so a newly set config takes effect at once. Missing data gives
 * empty strings for keys and null for the contract, the Infura config and FAQ entries, so callers
 * must check. Models are parsed with Gson, and endpoint addresses come from ServerUrls using
 * WalletManager's context.
 */
package app.nft.util;

import android.content.Context;
import android.util.Pair;

import app.ui.ServerUrls;
import app.wallet.WalletManager;

import com.alnoren.core.model.InfuraConfig;
import com.alnoren.core.model.MintContractModel;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The NFT part of the remote config ("nft" in its data, kept by WalletManager.setConfigData): keys,
 * mint contract and FAQ links. The hosts come from ServerUrls.
 */
public final class AppConfig {

    /** Null until a config with an "nft" object was set. */
    private static JSONObject nft() {
        JSONObject data = WalletManager.getInstance().getConfigData();
        return data == null ? null : data.optJSONObject("nft");
    }

    /**
     * ServerUrls needs this context whenever no server system property is set, so WalletManager's
     * context must be set before any URL is built.
     */
    private static Context context() {
        return WalletManager.getInstance().context;
    }

    public static String getNftStorageKey() {
        JSONObject nft = nft();
        // optString gives an empty string when the key is absent, the same result as having no nft
        // object.
        return nft == null ? "" : nft.optString("storage_key");
    }

    public static InfuraConfig getInfuraConfig() {
        JSONObject nft = nft();
        if (nft == null || nft.optJSONObject("infura") == null) {
            return null;
        }
        InfuraConfig config = new Gson().fromJson(nft.optJSONObject("infura").toString(), InfuraConfig.class);
        // Any endpoint in the config is always overwritten with the server's Infura route.
        config.endpoint = ServerUrls.getInfuraEndpoint(context());
        return config;
    }

    /** "" when no key is configured. */
    public static String getPolygonAlchemyUrl() {
        JSONObject nft = nft();
        String key = nft == null ? "" : nft.optString("alchemy_key");
        // No URL is built without a key, so an absent alchemy_key gives an empty string; with key
        // k the result ends in /alchemy/v2/k.
        return key.isEmpty() ? "" : ServerUrls.getAlchemyUrl(context(), key);
    }

    public static MintContractModel getMintContract() {
        JSONObject nft = nft();
        if (nft == null || nft.optJSONObject("mint_contract") == null) {
            return null;
        }
        return new Gson().fromJson(nft.optJSONObject("mint_contract").toString(), MintContractModel.class);
    }

    /** The contract name the mint request names. */
    public static String getMintContractKey() {
        JSONObject nft = nft();
        JSONObject contract = nft == null ? null : nft.optJSONObject("mint_contract");
        // Empty when there is no contract object or it has no key.
        return contract == null ? "" : contract.optString("key");
    }

    public static Pair<String, String> getFaqAll() {
        return faq("all");
    }

    public static Pair<String, String> getFaqTwitterAvatar() {
        return faq("twitter_avatar");
    }

    public static Pair<String, String> getFaqInstagramPost() {
        return faq("instagram_post");
    }

    /** Label and link, or null when the entry is missing. */
    private static Pair<String, String> faq(String name) {
        JSONObject nft = nft();
        JSONObject faq = nft == null ? null : nft.optJSONObject("faq");
        JSONObject entry = faq == null ? null : faq.optJSONObject(name);
        // A missing title or url inside an entry that is present becomes an empty string, not
        // null.
        return entry == null ? null : new Pair<>(entry.optString("title"), entry.optString("url"));
    }
}
