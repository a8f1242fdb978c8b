package com.ralnetra.haoyun.haowen.httputil;

/**
 * The XXTEA block cipher (Corrected Block TEA) in its common byte-array form: data and key are read
 * as little-endian ints, the data length is added as a last int before encryption, and only the
 * first 16 bytes of the key are used (a shorter key is padded with zeros).
 */
public class Xxtea {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] encrypt(byte[] data, byte[] key) {
        // Empty input comes back as the same array, unencrypted.
        if (data.length == 0) {
            return data;
        }
        // The output is the input padded to whole ints plus one length int. For example, 5 bytes
        // become 3 ints, which is 12 bytes.
        return toByteArray(encrypt(toIntArray(data, true), toIntArray(key, false)));
    }

    private static int[] encrypt(int[] v, int[] k) {
        // A key shorter than 16 bytes yields fewer than 4 ints, so it is zero-padded to 4.
        if (k.length < 4) {
            int[] key = new int[4];
            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int n = v.length - 1;
        int z = v[n], y, sum = 0, e, p;
        // The round count shrinks as the data grows. For example, 3 ints give 6 + 52 / 3 = 23
        // rounds.
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                // Each int is changed in place, so v itself becomes the cipher text.
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length + 3) >>> 2;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Little-endian: byte i goes into int i / 4 at bit 8 * (i % 4).
            result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length << 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
