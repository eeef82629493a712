/*
 * Encodes bytes as standard Base64 using '+' and '/' and '=' padding, with no line breaks. The
 * alphabet and a 128-entry reverse table are built once when the class loads.
 */
package com.garbelio.webcam.utils;

public final class Base642 {
    public static char[] alphabet = new char[64];
    public static byte[] decodeTable;
    static {
        System.getProperty("line.separator");

        char c = 'A';
        int i = 0;
        while (c <= 'Z') {
            alphabet[i++] = c++;
        }
        c = 'a';
        while (c <= 'z') {
            alphabet[i++] = c++;
        }
        c = '0';
        while (c <= '9') {
            alphabet[i++] = c++;
        }
        alphabet[i++] = '+';
        alphabet[i++] = '/';

        // Indexed by ASCII code; 0xff marks characters outside the alphabet.
        decodeTable = new byte[128];
        for (i = 0; i < decodeTable.length; ++i) {
            decodeTable[i] = (byte) 0xff;
        }
        for (i = 0; i < 64; ++i) {
            decodeTable[alphabet[i]] = (byte) i;
        }
    }
    
    /**
     * Example: 4 input bytes give EncodedSize (16+2)/3 = 6 and an output of 8 characters, the last
     * two being '='.
     */
    public static char[] encode(final byte[] input) {
        int InputLength = input.length;
        // Number of output characters carrying data; the rest is '=' padding
        final int EncodedSize = (InputLength * 4 + 2) / 3;

        // Output length must be a multiple of 4

        final char[] output = new char[((InputLength + 2) / 3) * 4];

        for (int i = 0, j = 0; i < InputLength;) {
            // Masking to 0..255 keeps negative bytes from sign-extending into the shifts below.
            int a = (input[i++]) & 0xff;
            // Bytes past the end count as zero; the EncodedSize checks below turn their output
            // characters into '='.
            int b = (i < InputLength) ? (input[i++]) & 0xff : 0;
            int c = (i < InputLength) ? (input[i++]) & 0xff : 0;

            // Splits the 24 bits of a, b and c into four 6-bit alphabet indices.
            int t0 = a >>> 2;
            int t1 = ((a & 0x03) << 4) | (b >>> 4);
            int t2 = ((b & 0x0F) << 2) | (c >>> 6);
            int t3 = c & 0x3F;

            output[j++] = alphabet[t0];
            output[j++] = alphabet[t1];
            output[j] = (j < EncodedSize) ? alphabet[t2] : '=';
            j++;
            output[j] = (j < EncodedSize) ? alphabet[t3] : '=';
            j++;
        }

        return (output);
    }
    
}
