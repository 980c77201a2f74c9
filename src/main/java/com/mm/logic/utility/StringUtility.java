package com.mm.logic.utility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Text to and from the fixed-size byte and char arrays of the device SDK's structs.
 */
public class StringUtility {
    /** The text encoded in charset (UTF-8 when null) in an array of len bytes: cut to len, zero-padded. */
    public static byte[] StringToByteArray(String s, String charset, int len) {
        byte[] bytes = encode(s, charset);
        byte[] out = new byte[len];
        System.arraycopy(bytes, 0, out, 0, Math.min(len, bytes.length));
        return out;
    }

    /** The text encoded in charset, one char per byte (a C char array). */
    public static char[] StringToCharArray(String s, String charset) {
        byte[] bytes = encode(s, charset);
        char[] out = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (char) (bytes[i] & 0xFF);
        }
        return out;
    }

    /** The UTF-8 text up to the first zero byte. */
    public static String byteArray2String(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    private static byte[] encode(String s, String charset) {
        if (charset == null) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }
}
