/*
 * Checks an in-app purchase by verifying its RSA signature with a public key kept in a constant.
 * The result is true only when the signature verifies; every missing input or failure gives false.
 */
package security;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Google Play's purchase signature check: the purchase JSON must verify (SHA1withRSA) against the
 * app's Play licence key. The first commit holds no such key and none is made here, so no
 * purchase passes.
 */
public final class SignatureVerifier {
    private static final String PLAY_LICENSE_KEY = "";

    public static boolean isValid(Purchase purchase) {
        // With no key or no signature, it returns false before any crypto is tried.
        if (TextUtils.isEmpty(PLAY_LICENSE_KEY) || TextUtils.isEmpty(purchase.getSignature())) {
            return false;
        }
        try {
            // The key is expected as base64 of X.509-encoded public key bytes.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PLAY_LICENSE_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The original JSON text is exactly what was signed, so it is verified byte for byte
            // as UTF-8.
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
