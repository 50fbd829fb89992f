package com.belmelia.plugin.launcher;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 拼音数据文件：汉字 U+4E00..U+9FA5 各占 6 个字节，为其第一个读音（小写、无声调），不足补空格。
 * The file is written in the app's files folder on first use.
 */
public class PinyinDataFile {

	private static final String NAME = "pinyin.dat";
	private static final int FIRST = 0x4E00;
	private static final int LAST = 0x9FA5;
	private static final int RECORD = 6;

	public static synchronized String getPath(Context context) throws IOException {
		File file = new File(context.getFilesDir(), NAME);
		if (file.length() != (LAST - FIRST + 1) * RECORD) {
			write(file);
		}
		return file.getPath();
	}

	private static void write(File file) throws IOException {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			for (int c = FIRST; c <= LAST; c++) {
				String[] readings;
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray((char) c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					throw new IOException(e);
				}
				byte[] record = "      ".getBytes("US-ASCII");
				if (readings != null && readings.length > 0) {
					byte[] reading = readings[0].getBytes("US-ASCII");
					System.arraycopy(reading, 0, record, 0, Math.min(reading.length, RECORD));
				}
				out.write(record);
			}
		} finally {
			out.close();
		}
	}
}
