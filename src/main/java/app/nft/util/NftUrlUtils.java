/*
 * Small helpers for NFT images: the shared Glide options, and turning an IPFS content id into this
 * server's gateway address.
 */
package app.nft.util;

import app.ui.ServerUrls;
import app.wallet.WalletManager;

import com.bumptech.glide.request.RequestOptions;

/**
 * IPFS content addresses and the Glide options of NFT images.
 */
public final class NftUrlUtils {

    public static RequestOptions buildImageOptions() {
        return new RequestOptions().centerCrop();
    }

    /** The gateway address of a content id. */
    public static String toDownloadUrl(String cid) {
        // Needs WalletManager's context to be set.
        return ServerUrls.getIpfsUrl(WalletManager.getInstance().context, cid);
    }
}
