/*
 * Formats token ids and builds OpenSea asset page addresses for Polygon tokens.
 */
package app.nft.util;

import android.text.TextUtils;

import java.math.BigInteger;

public final class OpenSeaUtils {

    /** A hex token id ("0x1f") as the decimal OpenSea shows ("31"); anything else as it is. */
    public static String formatTokenId(String tokenId) {
        if (tokenId != null && tokenId.startsWith("0x")) {
            try {
                // BigInteger parses hex of any length, so ids beyond long range still convert.
                return new BigInteger(tokenId.substring(2), 16).toString();
            } catch (NumberFormatException e) {
                // Bad hex after the prefix, e.g. 0xzz, is logged and the text is returned as
                // given.
                e.printStackTrace();
            }
        }
        return tokenId == null ? "" : tokenId;
    }

    /** The token's OpenSea page on Polygon, or "" without a contract or token id. */
    public static String buildOpenSeaUrl(String contract, String tokenId) {
        if (TextUtils.isEmpty(contract) || TextUtils.isEmpty(tokenId)) {
            return "";
        }
        // The id is made decimal first, so hex and decimal forms of one token give the same
        // address.
        return "https://opensea.io/assets/matic/" + contract + "/" + formatTokenId(tokenId);
    }
}
