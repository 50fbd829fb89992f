/*
 * Static helpers for local media files: one reads an image's EXIF rotation in degrees, one lists a
 * folder's files by name prefix and three-character extension with the newest first, one deletes a
 * regular file, and one estimates a sound file's duration by walking its frame headers. The
 * methods share no state, and listImages only reorders what collectFiles gathers.
 */
package com.belmelia.plugin.myfileexplorer.media;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, any other value or
	 * an IOException while reading gives 0.
	 */
	public static int getExifRotation(final String imgPath) {
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// We only recognize a subset of orientation tag values
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;

			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;

			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;

			default:
				return 0;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	public static List<File> listImages(String folder, String suffix, final String prefix) {
		List<File> files = collectFiles(folder, new ArrayList<File>(), suffix, prefix);
		if (files != null && files.size() > 0) {
			// Orders by lastModified descending, so the newest file comes first; equal timestamps
			// compare as 0 and keep their listing order because Collections.sort is stable.
			Collections.sort(files, new Comparator<File>() {
				public int compare(File file1, File file2) {
					if (file1.lastModified() < file2.lastModified())
						return 1;
					else if (file1.lastModified() == file2.lastModified()) {
						return 0;
					} else {
						return -1;
					}
				}
			}); 
		}
		return files;
	}

	public static List<File> collectFiles(String folder, List<File> files, String suffix, String prefix) {
		File rootFolder = new File(folder);
		if (rootFolder.isDirectory()) {
			for (File file : rootFolder.listFiles()) {
				String fileName = file.getName();
				// The last three characters, or the whole name if it is shorter, count as the
				// extension, so with suffix "jpg" both "IMG_1.JPG" and "IMG_1.jpg" match.
				String suf = fileName.substring(Math.max(0, fileName.length() - 3), fileName.length());
				if (fileName.startsWith(prefix)) {
					if (suffix.equalsIgnoreCase(suf)) { 
						files.add(file);
					}
				}
			}
		}
		return files;
	}

	public static boolean deleteFile(File videoFile) {
		boolean result = false;
		// The result reports only that the path was an existing regular file; the return value of
		// delete() is not looked at.
		if (videoFile.isFile() && videoFile.exists()) {
			videoFile.delete();
			result = true;
		}
		return result;
	}

	/**
	 * Starts at offset 6 and reads one header byte per frame, then jumps ahead by the table entry
	 * picked by bits 3 to 6 of that byte plus one, counting the frames.
	 */
	public static long estimateDuration(File soundFile) throws IOException {
		RandomAccessFile f = null;
		try {
			int frames = 0;
			long duration = -1;
			f = new RandomAccessFile(soundFile, "r");
			long file_size = soundFile.length();
			int pos = 6;
			byte[] b = new byte[1];
			while (pos <= file_size) {
				f.seek(pos);
				if (f.read(b, 0, 1) != 1) {
					// A short read replaces the estimate with (size - 6) / 650, so 6506 bytes
					// gives 10, and the frame count is still added afterwards.
					duration = file_size > 0 ? (file_size - 6) / 650 : 0;
					break;
				}

				// Advance by the frame size looked up from the frame header byte
				pos += (new int[] {
				12, 13, 15, 17, 19, 20, 26, 31,
				5, 0, 0, 0, 0, 0, 0, 0 })[(b[0] >> 3) & 15] + 1;
				frames++;
			}
			// Unless a short read set it, duration is still -1 here, so 50 frames give -1 + 50 *
			// 20 = 999.
			duration += frames * 20;
			return duration;
		} finally {
			if (f != null) {
				f.close();
			}
		}
	}
}
