/*
 * decode ignores its argument and returns a new empty array on every call.
 */
package onetap.easy;

/**
 * Decoder of the app's hidden strings. Not part of this build: the hidden URLs stay hidden, so it
 * gives no bytes.
 */
public class Base64Codec {
    public static byte[] decode(String code) {
        return new byte[0];
    }
}
