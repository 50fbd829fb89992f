/*
 * Hashes strings with MD5 and renders bytes as lowercase hex.
 */
package com.dalrivo.framework.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestUtil {

    public static String md5(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; if MD5 is unavailable, the input is
            // returned unhashed.
            byte[] result = digest.digest(string.getBytes());
            return toHexString(result);
        } catch (NoSuchAlgorithmException e) {
            return string;
        }
    }

    public static String toHexString(byte[] result) {
        StringBuilder sb = new StringBuilder(result.length << 1);

        for (int i = 0; i < result.length; i++) {
            // Pads bytes below 0x10 so each byte gives two digits, e.g. 0x0A becomes 0a and -1
            // becomes ff.
            if ((result[i] & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(result[i] & 0xff));
        }

        return sb.toString();
    }
}
