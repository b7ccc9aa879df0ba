/*
 * Turns short strings drawn from a fixed alphabet into a shifted form and back again. encode puts
 * random padding characters in front, adds up their alphabet indexes modulo the alphabet length to
 * get a shift, and moves every plain character forward by that shift. decode reads the same
 * padding back and recomputes the same shift. With the marker turned on, the first output
 * character stores the padding length, so the decoder needs no length argument. The static helpers
 * always use the "source" alphabet and pack ids as "userId_bundleId", which parseCryptModel splits
 * again.
 */
package app.ads;

import android.text.TextUtils;

import java.util.HashMap;

public final class CryptoCodec {

    /**
     * Alphabets keyed by id. Every character in an alphabet must be unique, because alphabetIndex
     * maps each character to exactly one position.
     */
    public static final HashMap<String, String> ALPHABETS = new HashMap<>();
    static {
        ALPHABETS.put("uri-safe", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*'()");
        ALPHABETS.put("source",    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.");
    }

    public String alphabet;                                              // Internal alphabet string
    public final HashMap<String, Integer> alphabetIndex = new HashMap<>(); // String -> index lookup

    public CryptoCodec(String alphabetId) {
        alphabet = "";
        // An unknown id leaves both the alphabet and the index map empty. isValidInput then always
        // returns false, so encode and decode throw "input not valid".
        if (ALPHABETS.containsKey(alphabetId)) {
            alphabet = ALPHABETS.get(alphabetId);
        }

        if (!TextUtils.isEmpty(alphabet)) {
            for (int i = 0; i < alphabet.length(); i++) {
                alphabetIndex.put(String.valueOf(alphabet.charAt(i)), i);
            }
        }
    }

    public static class CryptModel {
        public final String userId;
        public final String bundleId;

        public CryptModel(String userId, String bundleId) {
            this.userId = userId;
            this.bundleId = bundleId;
        }

        @Override
        public String toString() {
            return "CryptModel{user_id='" + userId + "', bundle_id='" + bundleId + "'}";
        }
    }

    /**
     * Encodes the pair, decodes it straight back only to log the round trip, and returns the
     * encoded text.
     */
    public static String encryptAndVerify(String bundleId, String userId) {
        AppLog.logWarning("input user_id: " + userId + " bundle_id: " + bundleId);
        String encoded = encryptPair(userId, bundleId);
        AppLog.logWarning("encryptV2 result: " + encoded);

        CryptModel decoded = parseCryptModel(encoded);
        if (decoded == null) {
            AppLog.logError("decryptV2 failed.");
        } else {
            AppLog.logWarning("user_id: " + decoded.userId + " bundle_id: " + decoded.bundleId);
        }
        return encoded;
    }

    /**
     * Null or empty input returns an empty string instead of reaching encryptSource.
     */
    public static String encryptSafe(String plainText) {
        if (TextUtils.isEmpty(plainText)) return "";
        return encryptSource(plainText);
    }

    public static String encryptSource(String plainText) {
        // The output length is always 64: one marker, plus maxPadding, plus the text length. For
        // example, an 11-character text gets 52 padding characters. Text of 63 or more characters
        // leaves no room for padding and throws. The source alphabet has 65 characters, so any
        // padding length up to 62 fits in the marker without wrapping.
        int maxPadding = 64 - plainText.length() - 1;
        if (maxPadding < 1) throw new RuntimeException("over limited length 64");
        return new CryptoCodec("source").encode(plainText, maxPadding, true);
    }

    /**
     * Encrypts userId and bundleId concatenated with "_" separator.
     */
    public static String encryptPair(String userId, String bundleId) {
        // The parser splits on the last "_", so an underscore round-trips only when it is inside
        // userId, not inside bundleId.
        return encryptSource(userId + "_" + bundleId);
    }

    /**
     * Every character must be present in this codec's alphabet. Null or empty input is rejected.
     */
    public boolean isValidInput(String value) {
        if (TextUtils.isEmpty(value)) return false;
        for (int i = 0; i < value.length(); i++) {
            String letter = String.valueOf(value.charAt(i));
            if (!alphabetIndex.containsKey(letter)) return false;
        }
        return true;
    }

    /**
     * Decrypts an encrypted text.
     *
     * @param encryptedText  Encrypted text
     * @param reservedSize   If not 'hasPadding', provide padding length manually
     * @param hasPadding     If true, the first character contains padding length info
     * @return Decoded plain text
     */
    public String decode(String encryptedText, int reservedSize, boolean hasPadding) {
        if (!isValidInput(encryptedText)) throw new RuntimeException("input not valid");

        int paddingLen = reservedSize;
        if (hasPadding) {
            // The alphabet index of the marker character is the padding length that encode used.
            paddingLen = indexOf(String.valueOf(encryptedText.charAt(0)));
            encryptedText = encryptedText.substring(1);
        }

        if (encryptedText.length() < paddingLen) throw new RuntimeException("input string length not enough");

        String paddingPart = encryptedText.substring(0, paddingLen);
        String mainPart = encryptedText.substring(paddingLen);

        // Same padding characters, so this gives the same shift that encode applied.
        int paddingSum = checksumOffset(paddingPart);

        StringBuilder decrypted = new StringBuilder();
        for (int i = 0; i < mainPart.length(); i++) {
            int charIndex = indexOf(String.valueOf(mainPart.charAt(i)));
            // The result may be negative. For example, index 3 minus shift 10 in a 65-letter
            // alphabet is -7, and charAtWrapped maps it to 58, which is where encode placed it.
            int decodedIndex = charIndex - paddingSum;
            decrypted.append(charAtWrapped(decodedIndex));
        }

        return decrypted.toString();
    }

    /**
     * Encrypts a plain text using random padding and shifting.
     *
     * @param plainText     Text to encrypt
     * @param paddingLen    Number of padding characters
     * @param includeMarker Whether to include marker character at start
     * @return Encrypted text with padding and shifted characters
     */
    public String encode(String plainText, int paddingLen, boolean includeMarker) {
        if (!isValidInput(plainText)) throw new RuntimeException("input not valid");

        String paddingStr = randomPadding(paddingLen);
        // The marker is the alphabet character whose index equals paddingLen, which decode reads
        // back with indexOf.
        String encrypted = (includeMarker ? charAtWrapped(paddingLen) : "") + paddingStr;

        int shiftAmount = checksumOffset(paddingStr);
        StringBuilder encryptedResult = new StringBuilder(encrypted);

        for (int i = 0; i < plainText.length(); i++) {
            char c = plainText.charAt(i);
            int index = indexOf(String.valueOf(c));
            // This can go past the alphabet length. charAtWrapped takes it modulo the length, so
            // 58 + 10 = 68 becomes 3.
            int newIndex = index + shiftAmount;
            encryptedResult.append(charAtWrapped(newIndex));
        }

        return encryptedResult.toString();
    }

    public String charAtWrapped(int idx) {
        // Negative indexes count back from the end, so -7 gives 58 with 65 letters. An exact
        // multiple such as -65 gives 65 here, and the modulo on the next line turns it into 0.
        int realIndex = idx >= 0 ? idx : alphabet.length() - (Math.abs(idx) % alphabet.length());
        return String.valueOf(alphabet.charAt(realIndex % alphabet.length()));
    }

    public int indexOf(String s) {
        if (!alphabetIndex.containsKey(s)) throw new RuntimeException("Key is not valid");
        return alphabetIndex.get(s);
    }

    public int randomInRange(int min, int max) {
        // Returns a value from min up to max - 1, because Math.random is below 1 and the cast
        // truncates. randomPadding therefore never picks the last alphabet character.
        return (int) (min + Math.random() * (max - min));
    }

    public String randomPadding(int length) {
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int idx = randomInRange(0, alphabet.length() - 1);
            padding.append(charAtWrapped(idx));
        }
        return padding.toString();
    }

    public int checksumOffset(String input) {
        int sum = 0;
        for (int i = 0; i < input.length(); i++) {
            sum += indexOf(String.valueOf(input.charAt(i)));
        }
        // Takes the sum modulo the alphabet length and raises a result of 0 to 1, so the text is
        // always shifted by at least one. For example, padding "BC" gives 1 + 2 = 3, and empty
        // padding gives 1.
        return Math.max(sum % alphabet.length(), 1);
    }

    // ---- Static helpers ----

    /**
     * Parses encrypted string and extracts user_id and bundle_id.
     */
    public static CryptModel parseCryptModel(String cryptText) {
        CryptoCodec codec = new CryptoCodec("source");
        // The reserved size is ignored because the marker supplies the padding length.
        String decrypted = codec.decode(cryptText, 0, true);
        int separatorIndex = decrypted.lastIndexOf("_");

        // Text with no underscore throws. An underscore at the very start or end gives an empty
        // userId or bundleId.
        if (separatorIndex == -1) throw new RuntimeException("split params is not valid:" + decrypted);

        String userId = separatorIndex > 0 ? decrypted.substring(0, separatorIndex) : "";
        String bundleId = separatorIndex + 1 < decrypted.length() ? decrypted.substring(separatorIndex + 1) : "";

        return new CryptModel(userId, bundleId);
    }
}
