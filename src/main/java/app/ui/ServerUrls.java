/*
 * Builds every endpoint from one server root, so changing that root, at run time through the
 * system property or at build time through the resource, moves all calls together. Each getter
 * reads the root again and appends a fixed path, so nothing is cached. A context is needed only
 * for the resource fallback.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import stable.diffusion.aivata.android.R;

/**
 * Every address the app calls. The server is read from the system property "aivata.server"
 * (e.g. "http://127.0.0.1:8686/"), else from the string resource server_base_url.
 */
public final class ServerUrls {

    /** The server address without a trailing slash. */
    public static String getServer(Context context) {
        // A set property wins over the resource, and an empty property counts as unset.
        String server = System.getProperty("aivata.server");
        if (TextUtils.isEmpty(server)) {
            server = context.getString(R.string.server_base_url);
        }
        // Only one trailing slash is trimmed, so a root ending in two keeps one; the getters below
        // add their own leading slash.
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /** Device registration (POST), attribution (PUT) and token refresh (PATCH); also the root of /iap-check. */
    public static String getBaseUrl(Context context) {
        return getServer(context);
    }

    /**
     * Returns the same root as getBaseUrl and getServer.
     */
    public static String getDomain(Context context) {
        return getServer(context);
    }

    public static String getAuthConfigUrl(Context context) {
        return getServer(context) + "/auth";
    }

    public static String getConfigUrl(Context context) {
        return getServer(context) + "/config";
    }

    public static String getCategoriesUrl(Context context) {
        return getServer(context) + "/categories";
    }

    /** GET with the base58 property list as the last path segment. */
    public static String getUserInfoUrl(Context context) {
        return getServer(context) + "/user";
    }

    /** Style image generation (img2img) and the style images of a category page. */
    public static String getDefaultUrl(Context context) {
        return getServer(context) + "/sd/img2img";
    }

    public static String getStyleUrl(Context context) {
        return getServer(context) + "/sd/style";
    }

    /**
     * The path is joined after a slash, so a path that already starts with one gives a double
     * slash, e.g. /x gives root//x.
     */
    public static String getApiUrl(Context context, String path) {
        return getServer(context) + "/" + path;
    }

    /** The IP lookup, answering {"ipAddress","countryCode"}. */
    public static String getIpInfoUrl(Context context) {
        return getServer(context) + "/ip";
    }

    public static String getLogPushUrl(Context context) {
        return getServer(context) + "/logs";
    }

    // ---- NFT: the storage, IPFS and chain-query hosts the NFT code calls ----

    /** nft.storage upload (POST, Bearer key), answering {"ok":true,"value":{"cid":...}}. */
    public static String getNftStorageUploadUrl(Context context) {
        return getServer(context) + "/nft-storage/upload";
    }

    /** Root of the Infura IPFS API (Basic auth); the uploader appends /api/v0/add. */
    public static String getInfuraEndpoint(Context context) {
        return getServer(context) + "/infura";
    }

    /** The IPFS gateway address of a content id. */
    public static String getIpfsUrl(Context context, String cid) {
        // The id is appended as it is, without encoding, so it must already be safe to use in a
        // path.
        return getServer(context) + "/ipfs/" + cid;
    }

    /** The Alchemy NFT API root (Polygon) for a key; the client appends /getNFTs/. */
    public static String getAlchemyUrl(Context context, String apiKey) {
        // The key becomes a path segment, so it appears in every request URL built from this root.
        return getServer(context) + "/alchemy/v2/" + apiKey;
    }
}
