package com.belmelia.plugin.capture;

/**
 * Reader for EXIF data
 */
public class ExifOrientationReader {

	/**
	 * Parses the EXIF data of the given jpeg and returns its orientation in
	 * degrees (0, 90, 180 or 270); 0 when no orientation is found.
	 */
	public static int readExifOrientation(byte[] jpeg) {

		if (jpeg == null)
			return 0;

		int offset = 0;
		int length = 0;

		// walk the segments until the EXIF header is found
		while ((offset + 3) < jpeg.length) {
			// find the segments
			if ((jpeg[offset++] & 0x0ff) != 0x0ff)
				break;

			int value = (jpeg[offset] & 0x0ff);
			// fill byte
			if (value == 0x0ff)
				continue;
			offset++;

			// SOI or TEM
			if (value == 0x0d8 || value == 0x01)
				continue;

			// EOI or SOS
			if (value == 0x0d9 || value == 0x0da)
				break;

			// segment size
			length = readUnsignedInt(jpeg, offset, 2, false);
			// The segment length includes its own two bytes, so anything below 2 is malformed. The
			// segment must also fit inside the array.
			if (length < 2 || (offset + length) > jpeg.length)
				return 0;

			// APP1 holding the EXIF header:
			// 2 bytes: length
			// 4 bytes: EXIF 0x45786966
			// 2 bytes: 0x0000
			if (value == 0x0e1 && length >= 8
					&& readUnsignedInt(jpeg, offset + 2, 4, false) == 0x45786966
					&& readUnsignedInt(jpeg, offset + 6, 2, false) == 0) {
				// offset now points at the TIFF header, and length counts the bytes left in the
				// APP1 segment.
				offset += 8;
				length -= 8;
				break;
			}

			offset += length;
			length = 0;
		}

		if (length > 8) {
			// parse the tiff header
			int value = readUnsignedInt(jpeg, offset, 4, false);
			// The header read big-endian is "II*\0" for little-endian data and "MM\0*" for
			// big-endian.
			if (value != 0x49492a00 && value != 0x4d4d002a)
				return 0;
			boolean isLittleEndian = (value == 0x49492a00);

			// skip to the first IFD
			int count = readUnsignedInt(jpeg, offset + 4, 4, isLittleEndian) + 2;
			if (count < 10 || count > length)
				return 0;
			offset += count;
			length -= count;

			// parse the IFD entries, 12 bytes each
			count = readUnsignedInt(jpeg, offset - 2, 2, isLittleEndian);
			while (count-- > 0 && length >= 12) {
				// orientation tag
				if (readUnsignedInt(jpeg, offset, 2, isLittleEndian) == 0x0112) {
					// A SHORT value sits in the first two bytes of the entry's value field, 8
					// bytes into the entry.
					value = readUnsignedInt(jpeg, offset + 8, 2, isLittleEndian);
					switch (value) {
					case 1:
						return 0;
					case 3:
						return 180;
					case 6:
						return 90;
					case 8:
						return 270;
					default:
						return 0;
					}
				}
				offset += 12;
				length -= 12;
			}
		}
		return 0;
	}

	/**
	 * Combines length bytes into an int; little-endian data is read from the last byte backwards.
	 * Bytes 12 34 give 0x1234 big-endian and 0x3412 little-endian. A 4-byte value with the top bit
	 * set comes out negative.
	 */
	private static int readUnsignedInt(byte[] jpeg, int offset, int length, boolean isLittleEndian) {

		// note that an int has 4 bytes

		int index = offset;
		int step = 1;
		if (isLittleEndian) {
			index = offset + length - 1; // the end
			step = -1;
		}

		int value = 0;
		while (length > 0) {
			value = value << 8;
			int b = 0;
			b = (jpeg[index] & 0x000000ff);
			value = value | b;
			index = index + step;
			length--;
		}
		return value;
	}
}
