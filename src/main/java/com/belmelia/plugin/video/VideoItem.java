package com.belmelia.plugin.video;

import com.belmelia.plugin.record.model.RecordFile;

/**
 * A video of the list: a file entry of the same shape as a recording's.
 */
public class VideoItem extends RecordFile {

	public VideoItem(int id, String name, String path, boolean checked) {
		super(id, name, path, checked);
	}
}
