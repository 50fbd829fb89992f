package com.qihoo.speechrecognition;

import java.util.Arrays;

class Base64Coder {

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static final int[] decodeTable = new int[0x100];

    static {
        Arrays.fill(decodeTable, -1);
        for (int i = 0, iS = ALPHABET.length; i < iS; i++) {
            decodeTable[ALPHABET[i]] = i;
        }
        decodeTable['='] = 0;
    }


    /**
     * Encodes a byte array into Base64 format.
     * According to the param of insertLineBreaks
     * line breaks could be inserted.
     *
     * The inserted line breaks are CR LF, after every 76 characters.
     *
     * @param bytes a byte array containing binary data
     * @param insertLineBreaks If true add line breaks. false for no line break.

     * @return A character array containing the Base64 encoded data.
     */
    public static final char[] encode(byte[] bytes, boolean insertLineBreaks) {
        // Null and empty input both give an empty array.
        int byteCount = bytes != null ? bytes.length : 0;
        if (byteCount == 0) {
            return new char[0];
        }

        // Bytes in whole 3-byte groups: 10 bytes give 9.
        int dataByteCount = (byteCount/3) * 3;
        // Four characters for each started group: 10 bytes give 4 groups and 16 characters.
        int encodedDataLength = (((byteCount -1)/3) + 1) << 2;
        // Two characters of CRLF for each full 76-character line except the last. 152 characters
        // add (151/76)*2 = 2.
        int encodedLength = insertLineBreaks?
                encodedDataLength + ((encodedDataLength-1)/76 << 1)
                : encodedDataLength;
        char[] encodedChars = new char[encodedLength];


        for (int dataIndex = 0, encodedIndex = 0, lineCount = 0; dataIndex < dataByteCount; ) {
            int i = (bytes[dataIndex++] & 0xFF) << 16 |
                    (bytes[dataIndex++] & 0xFF) << 8 |
                    (bytes[dataIndex++] & 0xFF);
            encodedChars[encodedIndex++] = ALPHABET[(i >>> 18) & 0x3F];
            encodedChars[encodedIndex++] = ALPHABET[(i >>> 12) & 0x3F];
            encodedChars[encodedIndex++] = ALPHABET[(i >>> 6) & 0x3F];
            encodedChars[encodedIndex++] = ALPHABET[i & 0x3F];
            // 19 groups of 4 characters make one 76-character line.
            if(insertLineBreaks && lineCount+1 == 19) {
                // No CRLF when the line ends exactly at the end of the output, which matches the
                // length computed above.
                if(encodedIndex < encodedLength-2) {
                    encodedChars[encodedIndex++] = '\r';
                    encodedChars[encodedIndex++] = '\n';
                }
                lineCount = 0;
            } else {
                lineCount++;
            }

        }

        int remainingByteCount = byteCount - dataByteCount;
        if (remainingByteCount > 0) {
            // The one or two leftover bytes fill 18 bits across three characters. Example: the
            // single byte 0xFF gives 0x3FC00, encoded as "/w==".
            int i = ((bytes[dataByteCount] & 0xFF) << 10) |
                    (remainingByteCount == 2 ? ((bytes[byteCount - 1] & 0xFF) << 2) : 0);
            // The tail is written at fixed positions counted from the end, after any line breaks.
            encodedChars[encodedLength - 4] = ALPHABET[i >> 12];
            encodedChars[encodedLength - 3] = ALPHABET[(i >>> 6) & 0x3F];
            encodedChars[encodedLength - 2] = remainingByteCount == 2 ? ALPHABET[i & 0x3F] : '=';
            encodedChars[encodedLength - 1] = '=';
        }

        return encodedChars;
    }

    /**
     * Encodes a byte array into Base64 format and converts
     * the result into a String.
     * According to the param of insertLineBreaks
     * line breaks could be inserted.
     *
     * The inserted line breaks are CR LF, after every 76 characters.
     *
     * @param bytes a byte array containing binary data
     * @param insertLineBreaks If true add line breaks to the string. false for no line break.

     * @return A String containing the Base64 encoded data.
     */
    public static final String encodeToString(byte[] bytes, boolean insertLineBreaks) {
        String encodedString = new String(encode(bytes, insertLineBreaks));
        return encodedString;
    }
}
