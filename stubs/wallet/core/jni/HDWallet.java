// Stand-in for Trust Wallet Core's wallet.core.jni.HDWallet (not served, native): a BIP-39 mnemonic
// wallet whose keys and addresses come from the served org.web3j:crypto (BIP-32/44 derivation on
// m/44'/coin'/0'/0/0, EIP-55 address). No native library is used.
package wallet.core.jni;

import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.utils.Numeric;

import java.security.SecureRandom;

public class HDWallet {
    private final String mnemonic;
    private final byte[] seed;

    /** A new wallet from {@code strength} bits of random entropy (128 gives 12 words). */
    public HDWallet(int strength, String passphrase) {
        this(newMnemonic(strength), passphrase);
    }

    /** The wallet that the given mnemonic and passphrase derive. */
    public HDWallet(String mnemonic, String passphrase) {
        this.mnemonic = mnemonic;
        this.seed = MnemonicUtils.generateSeed(mnemonic, passphrase);
    }

    private static String newMnemonic(int strength) {
        byte[] entropy = new byte[strength / 8];
        new SecureRandom().nextBytes(entropy);
        return MnemonicUtils.generateMnemonic(entropy);
    }

    public String mnemonic() {
        return mnemonic;
    }

    public PrivateKey getKeyForCoin(CoinType coin) {
        return new PrivateKey(Numeric.toBytesPadded(keyPair(coin).getPrivateKey(), 32));
    }

    public String getAddressForCoin(CoinType coin) {
        return Keys.toChecksumAddress(Keys.getAddress(keyPair(coin)));
    }

    private Bip32ECKeyPair keyPair(CoinType coin) {
        // Every coin gets path m/44'/coin'/0'/0/0 and an Ethereum address here, whereas the
        // library uses each coin's own derivation and address format.
        int[] path = {44 | Bip32ECKeyPair.HARDENED_BIT, coin.slip44 | Bip32ECKeyPair.HARDENED_BIT,
                Bip32ECKeyPair.HARDENED_BIT, 0, 0};
        return Bip32ECKeyPair.deriveKeyPair(Bip32ECKeyPair.generateKeyPair(seed), path);
    }
}
