/*
 * Converts between bytes and Base64 text in two alphabets: the standard one ends in '+' and '/',
 * and the URL-safe one ends in '-' and '_'. A static initializer fills both alphabets and their
 * 128-entry reverse tables once, at class load, and the encode and decode methods then only read
 * these shared arrays. Encoding works on three-byte groups and pads the output with '=' to a
 * multiple of four. Decoding needs padded input, strips the padding, and throws
 * IllegalArgumentException for any character outside the chosen alphabet.
 */
package com.cyratro.sdk.util;

/**
 * Base64 encode and decode
 */
public final class Base64Codec {
    /**
     * Reverse tables indexed by character code: each entry holds that character's 6-bit value, or
     * -1 when the character is not in the alphabet.
     */
    private static byte[] standardDecodeTable;
    private static byte[] urlSafeDecodeTable;
    private static char[] standardAlphabet = new char[64];
    private static char[] urlSafeAlphabet = new char[64];

    static {
        char ch;
        int pos = 0;
        for (ch = 'A'; ch <= 'Z'; ch = (char) (((char) (ch + 1)))) {
            standardAlphabet[pos] = ch;
            urlSafeAlphabet[pos] = ch;
            pos++;
        }

        for (ch = 'a'; ch <= 'z'; ch = (char) (((char) (ch + 1)))) {
            standardAlphabet[pos] = ch;
            urlSafeAlphabet[pos] = ch;
            pos++;
        }

        for (ch = '0'; ch <= '9'; ch = (char) (((char) (ch + 1)))) {
            standardAlphabet[pos] = ch;
            urlSafeAlphabet[pos] = ch;
            pos++;
        }

        standardAlphabet[pos] = '+';
        // Only this write post-increments, so '+' and '-' both land at index 62 and '/' and '_' at
        // index 63.
        urlSafeAlphabet[pos++] = '-';
        standardAlphabet[pos] = '/';
        urlSafeAlphabet[pos] = '_';


        standardDecodeTable = new byte[128];
        urlSafeDecodeTable = new byte[128];


        int i = 0;
        while (i < standardDecodeTable.length) {
            // Starting every entry at -1 makes the decoders reject any character not assigned
            // below, '=' included.
            standardDecodeTable[i] = -1;
            urlSafeDecodeTable[i] = -1;
            i++;
        }

        i = 0;
        while (i < 64) {
            // Every alphabet character is below 128, so it indexes the table directly; 'a' sits at
            // index 26, so both tables map 'a' to 26.
            standardDecodeTable[standardAlphabet[i]] = (byte) i;
            urlSafeDecodeTable[urlSafeAlphabet[i]] = (byte) i;
            i++;
        }
    }

    private Base64Codec() {

    }

    /**
     * getBytes uses the platform default charset, so for non-ASCII text the output depends on that
     * setting.
     */
    private static String encodeStandard(String value) {
        return new String(encodeWithAlphabet(value.getBytes(), standardAlphabet));
    }

    private static String encodeUrlSafe(String value) {
        return new String(encodeWithAlphabet(value.getBytes(), urlSafeAlphabet));
    }

    private static char[] encodeStandardChars(byte[] value) {
        return encodeWithAlphabet(value, standardAlphabet);
    }

    public static char[] encodeUrlSafeChars(byte[] value) {
        return encodeWithAlphabet(value, urlSafeAlphabet);
    }

    private static char[] encodeWithAlphabet(byte[] value, char[] alphabet) {
        // Count of output characters that carry data, ceil(n*4/3); later positions become '='. 1
        // byte gives 2 (two '='), 2 bytes give 3 (one '='), 3 bytes give 4 (none).
        int ret_len = ((value.length * 4 + 3 - 1) / 3);
        // Rounded up to whole four-character groups: 1 to 3 bytes give 4 chars, 4 bytes give 8,
        // and an empty array gives an empty result.
        char[] returnBuffer = new char[((value.length + 3 - 1) / 3) * 4];

        int i = 0;
        int ret_index = 0;
        while (ret_index < value.length) {
            int val = 0xff & value[ret_index++];
            // Missing bytes in the last group read as 0, so they add only zero bits ahead of the
            // padding.
            int val1 = ret_index < value.length ? 0xff & value[ret_index++] : 0;
            int val2 = ret_index < value.length ? 0xff & value[ret_index++] : 0;

            int b1 = (val & 3) << 4 | val1 >>> 4;
            int b2 = (val1 & 0xf) << 2 | val2 >>> 6;
            int b3 = val2 & 0x3f;
            returnBuffer[i++] = alphabet[val >>> 2];
            returnBuffer[i++] = alphabet[b1];
            // Since i is checked against ret_len, a final group holding one byte ends "xx==" and
            // one holding two bytes ends "xxx=".
            returnBuffer[i] = i < ret_len ? alphabet[b2] : '=';
            i++;
            returnBuffer[i] = i < ret_len ? alphabet[b3] : '=';
            i++;
        }

        return returnBuffer;
    }

    /**
     * Same as encodeWithAlphabet but covers only the first len bytes, so len must not exceed the
     * array length.
     */
    private static char[] encodeWithAlphabetLength(byte[] value, int len, char[] alphabet) {
        int ret_len = ((len * 4 + 3 - 1) / 3);
        char[] returnBuffer = new char[((len + 3 - 1) / 3) * 4];

        int i = 0;
        int ret_index = 0;
        while (ret_index < len) {
            int val = 0xff & value[ret_index++];
            int val1 = ret_index < len ? 0xff & value[ret_index++] : 0;
            int val2 = ret_index < len ? 0xff & value[ret_index++] : 0;


            int b1 = (val & 3) << 4 | val1 >>> 4;
            int b2 = (val1 & 0xf) << 2 | val2 >>> 6;
            int b3 = val2 & 0x3f;
            returnBuffer[i++] = alphabet[val >>> 2];
            returnBuffer[i++] = alphabet[b1];
            returnBuffer[i] = i < ret_len ? alphabet[b2] : '=';
            i++;
            returnBuffer[i] = i < ret_len ? alphabet[b3] : '=';
            i++;
        }

        return returnBuffer;
    }

    private static String decodeStandardString(String encoded) {
        return new String(decodeWithTable(encoded, standardDecodeTable));
    }

    private static String decodeUrlSafeString(String encoded) {
        return new String(decodeWithTable(encoded, urlSafeDecodeTable));
    }

    private static byte[] decodeStandardBytes(String encoded) {
        return decodeWithTable(encoded, standardDecodeTable);
    }

    public static byte[] decodeUrlSafeBytes(String encoded) {
        return decodeWithTable(encoded, urlSafeDecodeTable);
    }

    private static byte[] decodeWithTable(String encoded, byte[] table) {
        int n = 0;
        int input_len = encoded.length();
        int chars = 0;
        char[] input = encoded.toCharArray();
        // Checked before trimming, so unpadded input such as "TWE" is rejected even though its
        // data is complete.
        if (input_len % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        } else {
            // Padding must go first because '=' maps to -1 and would fail the lookup below.
            while (input_len > 0 && input[input_len - 1] == '=') {
                input_len--;
            }

            // "TWE=" trims to 3 chars, giving 3*3/4 = 2 bytes; "TWFu" keeps 4 chars and gives 3.
            byte[] buf = new byte[((input_len * 3) / 4)];

            while (chars < input_len) {
                char c1 = input[chars++];
                char c2 = input[chars++];
                // Absent third or fourth characters default to 'A', whose value 0 adds no bits;
                // the length checks below keep their bytes out of the result.
                char c3 = 'A';
                char c4 = 'A';

                if (chars < input_len) {
                    c3 = input[chars++];
                }

                if (chars < input_len) {
                    c4 = input[chars++];
                }

                // A character above 127 would index past the 128-entry table, so it is rejected
                // before the lookup.
                if (c1 > 127 || c2 > 127 || c3 > 127 || c4 > 127) {
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                }

                byte b1 = table[c1];
                byte b2 = table[c2];
                byte b3 = table[c3];
                byte b4 = table[c4];
                if (b1 < 0 || b2 < 0 || b3 < 0 || b4 < 0) {
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data. " + (int) c1);
                }

                // Four 6-bit values pack into three bytes: the first with the top 2 bits of the
                // second, then the second's low 4 with the third's top 4, then the third's low 2
                // with the fourth.
                byte o1 = (byte) (b3 >>> 2 | (b2 & 0xf) << 4);
                byte o2 = (byte) ((b3 & 3) << 6 | b4);
                buf[n++] = (byte) (b2 >>> 4 | b1 << 2);

                // In a final partial group these checks stop at the computed length, so a
                // two-character tail yields one byte and a three-character tail yields two.
                if (n < buf.length) {
                    buf[n++] = o1;
                }

                if (n < buf.length) {
                    buf[n++] = o2;
                }
            }

            return buf;
        }
    }

    /**
     * Char-array twin of decodeWithTable, with the same length check, trimming, defaults and
     * bounds; sIx stays 0, so decoding starts at the first character.
     */
    private static byte[] decodeCharsWithTable(char[] b64, byte[] table) {
        int len = b64.length;
        int sIx = 0;

        if (len % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        /* Trim tail */
        while (len > sIx && b64[len - 1 - sIx] == '=') {
            len--;
        }

        /* Calculate byte array length */
        int lenDecoded = (len * 3) / 4;

        /* Decode bytestream */
        byte[] d = new byte[lenDecoded];
        for (int i = sIx, eIx = 0; i < len; ) {

            /* Get next four characters from array */
            char i0 = b64[i++];
            char i1 = b64[i++];
            char i2 = i < len ? b64[i++] : 'A';
            char i3 = i < len ? b64[i++] : 'A';

            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            byte b0 = table[i0];
            byte b1 = table[i1];
            byte b2 = table[i2];
            byte b3 = table[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data. " + (int) i0);
            }

            byte o0 = (byte) ((b1 & 0xf) << 4 | b2 >>> 2);
            byte o1 = (byte) ((b2 & 3) << 6 | b3);
            d[eIx++] = (byte) (b0 << 2 | b1 >>> 4);
            if (eIx < d.length) {
                d[eIx++] = o0;
            }

            if (eIx < d.length) {
                d[eIx++] = o1;
            }
        }

        return d;
    }
}
