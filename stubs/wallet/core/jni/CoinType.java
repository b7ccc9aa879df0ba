// Stand-in for Trust Wallet Core's wallet.core.jni.CoinType (not served): the coins the app asks for,
// each with its BIP-44 coin number.
package wallet.core.jni;

public enum CoinType {
    /**
     * Only Ethereum is defined here, unlike the library's many coins.
     */
    ETHEREUM(60);

    final int slip44;

    CoinType(int slip44) {
        this.slip44 = slip44;
    }
}
