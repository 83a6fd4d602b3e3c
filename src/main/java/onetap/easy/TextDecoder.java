/*
 * Holds a single static shift value for the whole process; setShift replaces it.
 */
package onetap.easy;

/**
 * Keeps the shift of the app's hidden strings. Decoding is not part of this build: the key of the
 * hidden strings is not given, so nothing is decoded here.
 */
public class TextDecoder {
    private static int shift;

    public static void setShift(int shift) {
        TextDecoder.shift = shift;
    }
}
