package com.belmelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity;
import com.belmelia.plugin.myfileexplorer.R;
import com.belmelia.plugin.myfileexplorer.media.RecordListFragment;
import com.belmelia.plugin.record.AmrRecorder;
import com.belmelia.plugin.video.VideoHelper;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.compat.CompatibilityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The file explorer of the app's photos, videos and recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	private final SmartKey app = SmartKey.getInstance();
	private final List<File> files = new ArrayList<>();
	private final TimeZone zone = TimeZone.getDefault();

	@Rule
	public final PluginScreens screens = new PluginScreens();

	@After
	public void theFilesAreGone() {
		TimeZone.setDefault(zone);
		// the media folders are the same for every test of the run
		for (File file : files) {
			file.delete();
		}
	}

	private File file(String folder, String name, byte[] content) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		files.add(file);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	private static int listed(PoolableActivity screen, int root) {
		LinearLayout list = screen.findViewById(root);
		return list == null || list.getChildCount() == 0 ? -1 : ((GridView) list.getChildAt(0)).getCount();
	}

	@Test
	public void thePhotoVideoAndRecordingAreListedAndTheSavedRecordingPlays() throws Exception {
		// a zone half an hour off the hour leaves the durations shown alone
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		file(CompatibilityManager.getGalleryPath(), "SmartKey_1.jpg", new byte[] { 1 });
		File video = file(VideoHelper.VIDEO_DIR, "录像1.mp4", new byte[] { 0, 0, 0, 24 });
		File record = file(AmrRecorder.recordsDir, "录音1.amr", "#!AMR\n".getBytes("US-ASCII"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		// as the notification of a saved recording opens it
		Intent intent = new Intent(app, MyFileExplorerActivity.class).putExtra("extra_media_type", "record")
				.putExtra("EXTRA_URI", record.getAbsolutePath()).putExtra("extra_notifi_id", -99);
		PoolableActivity screen = screens.open(intent);
		ViewPager pager = screen.findViewById(R.id.action_myfileexplorer_pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(PluginScreens.await(3, () -> listed(screen, R.id.action_myfileexplorer_record_root) == 1));
		RecordListFragment recordings = (RecordListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		MediaPlayer player = ReflectionHelpers.getField(recordings, "mediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals("00:00", ((TextView) screen.findViewById(R.id.action_myfileexplorer_record_duration)).getText().toString());

		assertTrue(PluginScreens.await(3, () -> listed(screen, R.id.action_myfileexplorer_video_root) == 1));
		GridView videos = (GridView) ((LinearLayout) screen.findViewById(R.id.action_myfileexplorer_video_root)).getChildAt(0);
		assertEquals("00:00", ((TextView) videos.getChildAt(0).findViewById(R.id.action_myfileexplorer_video_duration)).getText().toString());
		videos.performItemClick(null, 0, 0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(video), view.getData());

		pager.setCurrentItem(0);
		assertTrue(PluginScreens.await(3, () -> listed(screen, R.id.action_myfileexplorer_capture_root) == 1));

		app.sendBroadcast(new Intent(MyFileExplorerActivity.MYFILEEXPLORER_RECEIVER));
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
	}
}
