// Stand-in for Trust Wallet Core's wallet.core.jni.PrivateKey (not served): the 32 key bytes.
package wallet.core.jni;

public class PrivateKey {
    private final byte[] data;

    /**
     * Package-private here, whereas the library's constructor is public.
     */
    PrivateKey(byte[] data) {
        this.data = data;
    }

    public byte[] data() {
        return data.clone();
    }
}
