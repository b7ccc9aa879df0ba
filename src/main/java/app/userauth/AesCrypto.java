/*
 * Encrypts and decrypts strings with AES in CBC mode, carrying ciphertext as Base64 text. Both
 * directions get the AES key from buildKey, which takes HMAC-SHA256 of the reversed key string,
 * keyed by the iv string, so the same key and iv pair must be passed both ways. The iv's bytes
 * also serve directly as the CBC IV, so the iv string must encode to 16 bytes.
 */
package app.userauth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Any failure, including a wrong key, bad Base64 or bad padding, is swallowed and yields an
     * empty string, so "" means either an empty plaintext or an error.
     */
    public static String decrypt(String encrypted, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            Key key2 = buildKey(key, iv);
            cipher.init(Cipher.DECRYPT_MODE, key2, ivspec);
            return new String(cipher.doFinal(Base64.decode(encrypted, 0)));
        } catch (Exception ex) { }
        return "";
    }

    public static String encrypt(String value, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            Key key2 = buildKey(key, iv);
            cipher.init(Cipher.ENCRYPT_MODE, key2, ivspec);
            // Base64 flag 0 is the default mode, which inserts line breaks into longer output.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), 0);
        } catch (Exception ex) { }
        return "";
    }
    
    public static Key buildKey(String key, String iv) {
        // The 32-byte HMAC output makes this a 256-bit AES key.
        return new SecretKeySpec(computeHmac(key, iv), "AES");
    }

    /** HMAC-SHA256 of the reversed key, keyed with the iv. */
    public static byte[] computeHmac(String key, String iv) {
        byte[] hmac = new byte[0];
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(new SecretKeySpec(iv.getBytes(), "HmacSHA256"));
            // If Mac setup fails the empty array is returned, SecretKeySpec then rejects it, and
            // encrypt or decrypt falls into its catch and returns "".
            hmac = sha256_HMAC.doFinal(new StringBuilder(key).reverse().toString().getBytes());
        } catch (Exception e) {
            Logger.logDebug("SHA256HMAC------》" + e.getMessage());
        }
        return hmac;
    }
}
