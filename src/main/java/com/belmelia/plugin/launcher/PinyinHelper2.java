/*
 * Turns a string into a lowercase Latin sort key. ASCII letters are lowercased and digits kept,
 * and each ideograph in the range 19968–40869 is read as a fixed 6-byte record from a data file.
 * Any other character is dropped, syllables are separated by spaces, and the result is trimmed.
 */
package com.belmelia.plugin.launcher;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;

/** 工具类：取汉字的拼音 */
public class PinyinHelper2 {

	public static String toPinyin(Context context, String chinese) {

		StringBuffer pybf = new StringBuffer("");

		char[] arr = chinese.toCharArray();
		RandomAccessFile raf = null;
		try {
			// The file is opened once per call. If opening fails, the IOException is swallowed and
			// the characters collected so far are returned, which is an empty key.
			raf = new RandomAccessFile(PinyinDataFile.getPath(context), "r");
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] >= 'A' && arr[i] <= 'Z') {
					pybf.append((char) (arr[i] + 32));// 大写英文字母转为小写
				} else if (arr[i] >= 'a' && arr[i] <= 'z') {
					pybf.append(arr[i]);
				} else if (arr[i] >= '0' && arr[i] <= '9') {
					pybf.append(arr[i]);
				} else if (arr[i] == 12295) {// 符号〇的情况特殊处理为ling
					pybf.append("ling").append(' ');// 12295：汉字〇的unicode值，10进制
				} else if (arr[i] >= 19968 && arr[i] <= 40869) {
					// Each record starts at (code − 19968) × 6. For example, code 19969 reads
					// bytes 6–11, and trim strips the padding around the syllable.
					int pos = (arr[i] - 19968) * 6;
					try {
						raf.seek(pos);
						byte[] bs = new byte[6];
						raf.read(bs);
						pybf.append(new String(bs).trim()).append(' ');
					} catch (Exception e) {
						// A failed seek or read skips only that character.
						continue;
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
		}
		return pybf.toString().trim();
	}
}
