/*
 * Converts text to a lowercase, space-separated pinyin string: ASCII letters are lowercased,
 * digits kept, and each CJK ideograph is looked up in a fixed-width dictionary file that is opened
 * read-only for the call and closed in finally. Characters outside these classes are dropped, and
 * if the file cannot be opened the empty result built so far is returned.
 */
package com.belmelia.plugin.search.utils;

import android.content.Context;

import com.belmelia.plugin.launcher.PinyinDataFile;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PinyinConverter {
    public static String toPinyin(Context context, String input) {
        StringBuffer sb = new StringBuffer("");
        RandomAccessFile dictFile = null;
        try {
            char code;
            dictFile = new RandomAccessFile(PinyinDataFile.getPath(context), "r");
            for (int i = 0; i < input.length(); i++) {
                code = input.charAt(i);
                if (code >= 'A' && code <= 'Z') {
                    // Adding 32 maps an uppercase ASCII letter to its lowercase form, e.g. 'A'
                    // (65) becomes 'a' (97).
                    sb.append((char) (code + 32));
                    continue;
                }
                if (code >= 'a' && code <= 'z') {
                    sb.append(code);
                    continue;
                }
                if (code >= '0' && code <= '9') {
                    sb.append(code);
                    continue;
                }
                if (code == '〇') {
                    sb.append("ling").append(' ');
                    continue;
                }
                // Only CJK unified ideographs are looked up; each dictionary entry is 6 bytes
                if (!(code < 0x4e00 || code > 0x9fa5)) {
                    // Entries are stored in code-point order starting at 0x4e00, so 0x4e01 seeks
                    // to byte 1 * 6 = 6; a failed seek or read skips just that character and the
                    // loop goes on.
                    long dictOffset = (code - 0x4e00) * 6;
                    try {
                        dictFile.seek(dictOffset);
                        byte b[] = new byte[6];
                        dictFile.read(b);
                        sb.append(new String(b).trim()).append(' ');
                    } catch (Exception e) {
                    }
                }
            }
            return sb.toString().trim();
        } catch (IOException e) {
            return sb.toString().trim();
        } finally {
            try {
                if (dictFile != null) {
                    dictFile.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
