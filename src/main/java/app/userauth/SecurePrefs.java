/*
 * Stores string preferences encrypted with AesCrypto in a private SharedPreferences file named
 * after the package. Both directions pass the package name as AesCrypto's key string and
 * getEncryptionKey, built from an MD5 of the package name, as its iv string. Stored values can
 * therefore only be decrypted under the same package name.
 */
package app.userauth;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurePrefs {
    public static String getEncrypted(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        String encryptedValue = prefs.getString(key, defaultValue);
        // The default value also passes through decrypt, so a missing entry yields "" whenever the
        // default is not valid ciphertext, and any decryption failure also yields "".
        return AesCrypto.decrypt(encryptedValue, context.getPackageName(), getEncryptionKey(context));
    }
    
    public static void putEncrypted(Context context, String key, String value) {
        String encryptedValue = AesCrypto.encrypt(value, context.getPackageName(), getEncryptionKey(context));
        SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE).edit();
        editor.putString(key, encryptedValue);
        // apply writes asynchronously, so this returns before the value is on disk, though later
        // reads in this process already see it.
        editor.apply();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps the byte unsigned, so -1 becomes "FF" rather than a
            // sign-extended value.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_EncAndDec_prefs";
    }

    public static String getEncryptionKey(Context context) {
        // This literal is used only if MD5 is unavailable.
        String encryptionKey = "asdefrgsjkfhkslkasd";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(context.getPackageName().getBytes());
            encryptionKey = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // An MD5 digest is 16 bytes, or 32 hex characters, of which the first 16 are kept; that
        // gives the 16-byte IV AES-CBC needs.
        return encryptionKey.substring(0, 16);
    }
}
