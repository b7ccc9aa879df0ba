/*
 * Encodes byte arrays as Base58 text by dividing the bytes, read as one big-endian number, by 58
 * again and again. encode copies its input and calls divmodBase58 until the number is zero,
 * writing each remainder as an alphabet character from the end of a scratch buffer. Each leading
 * zero byte becomes a leading '1'.
 */
package app.userauth;

import java.io.UnsupportedEncodingException;

public class Base58 {
    public static final char[] ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
    /**
     * Maps an ASCII code to its alphabet position, and holds -1 for characters outside the
     * alphabet.
     */
    public static final int[] INDEX_TABLE = new int[128];

    static {
        for (int i = 0; i < INDEX_TABLE.length; i++) {
            INDEX_TABLE[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            INDEX_TABLE[ALPHABET[i]] = i;
        }
    }

    public static byte[] copyOfRange(byte[] source, int from, int to) {
        byte[] range = new byte[to - from];
        System.arraycopy(source, from, range, 0, range.length);
        return range;
    }

    /**
     * Divides in place. For example, [1, 0] (256) becomes [0, 4] with remainder 24, since 256 = 4
     * × 58 + 24.
     */
    public static byte divmodBase58(byte[] number, int startAt) {
        int remainder = 0;
        for (int i = startAt; i < number.length; i++) {
            int digit = (int) number[i] & 0xFF;
            int temp = remainder * 256 + digit;
            number[i] = (byte) (temp / 58);
            remainder = temp % 58;
        }
        return (byte) remainder;
    }

    public static String encode(byte[] input) {
        if (input.length == 0) {
            return "";
        }
        input = copyOfRange(input, 0, input.length);
        int zeroCount = 0;
        while (zeroCount < input.length && input[zeroCount] == 0) {
            ++zeroCount;
        }
        // Twice the input length is ample, because each byte needs at most about 1.37 Base58
        // digits; 16 bytes give at most 22.
        byte[] temp = new byte[input.length * 2];
        int j = temp.length;
        int startAt = zeroCount;
        while (startAt < input.length) {
            byte mod = divmodBase58(input, startAt);
            // Once the top byte becomes zero, later divisions skip it, so each pass gets shorter.
            if (input[startAt] == 0) {
                ++startAt;
            }
            temp[--j] = (byte) ALPHABET[mod];
        }
        // Leading zero digits left by the division are dropped, so only the zero-byte count below
        // decides how many leading '1's appear.
        while (j < temp.length && temp[j] == ALPHABET[0]) {
            ++j;
        }
        while (--zeroCount >= 0) {
            temp[--j] = (byte) ALPHABET[0];
        }
        byte[] output = copyOfRange(temp, j, temp.length);
        try {
            return new String(output, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
