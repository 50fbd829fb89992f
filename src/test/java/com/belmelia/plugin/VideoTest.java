package com.belmelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.belmelia.plugin.video.R;
import com.belmelia.plugin.video.VideoAction;
import com.belmelia.plugin.video.VideoHelper;
import com.belmelia.plugin.video.VideoListActivity;
import com.belmelia.plugin.video.VideoService;
import com.belmelia.plugin.video.VideoSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.platform.ActionSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Recording a video by gesture, its settings and the list of videos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneMediaRecorder.class)
public class VideoTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final PluginScreens screens = new PluginScreens();

	@Before
	public void aPhoneWithACameraAndRoomForVideos() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// the action asks the plugin service manager whether a recording runs
		PluginServiceManager manager = Robolectric.buildService(PluginServiceManager.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceManager.class),
				manager.onBind(new Intent(app, PluginServiceManager.class)));
	}

	@After
	public void theCameraIsFreeAgain() throws InterruptedException {
		CameraManager.getInstance().close(null, null);
		PluginScreens.await(2, () -> CameraManager.getInstance().getDevice().getCallback() == null);
	}

	private static void gesture(VideoSetting setting) {
		long now = SystemClock.uptimeMillis();
		Session session = SessionManager.getInstance().createSession(new VirtualGesture("*", now, now));
		new VideoAction(session, setting).run();
		ShadowLooper.idleMainLooper();
	}

	/** The recording service the action started; binding the service manager is not a start. */
	private Intent startedRecording() {
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (VideoService.class.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void twoGesturesRecordAVideoIntoTheMediaStore() throws Exception {
		PhoneMediaStore media = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		// the open-ended model records until the second gesture
		VideoSetting setting = new VideoSetting("*:video", "*", 0, 10, 1);
		gesture(setting);
		Intent start = startedRecording();
		assertNotNull(start);
		ServiceController<VideoService> controller = Robolectric.buildService(VideoService.class, start).create().startCommand(0, 1);
		VideoService service = controller.get();
		assertTrue(PluginScreens.await(2, () -> ReflectionHelpers.getField(service, "preview") != null));
		// the window system's call once the hidden preview's surface exists
		SurfaceView preview = ReflectionHelpers.getField(service, "preview");
		service.surfaceCreated(preview.getHolder());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		gesture(setting);
		String path = media.rows.get(0).getAsString(MediaStore.Video.Media.DATA);
		assertTrue(new File(path).exists());
		assertTrue(path.startsWith(VideoHelper.VIDEO_DIR));
		assertEquals("录像已保存", ShadowToast.getTextOfLatestToast());
		Notification finished = shadowOf(notifications).getAllNotifications().get(0);
		View panel = finished.contentView.apply(app, new FrameLayout(app));
		panel.findViewById(R.id.action_video_not_go_btn).performClick();
		ShadowLooper.idleMainLooper();
		Intent sent = null;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if ("com.belmelia.plugin.video.start.videolist".equals(broadcast.getAction())) {
				sent = broadcast;
			}
		}
		assertNotNull(sent.getParcelableExtra("EXTRA_URI"));
		// the video receiver opens the file explorer on the videos
		Intent explorer = shadowOf(app).getNextStartedActivity();
		assertEquals("video", explorer.getStringExtra("extra_media_type"));
	}

	@Test
	public void withoutStorageNoVideoIsRecorded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		gesture(new VideoSetting("*:video", "*", 0, 10, 0));
		assertEquals("没有存储卡，不能录像", ShadowToast.getTextOfLatestToast());
		assertEquals(null, startedRecording());
	}

	@Test
	public void theSettingsKeepTheChosenModel() {
		ActionEntity video = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", VideoAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", video).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, "com.dalrivo.platform.ActionChooserActivity"));
		ActionSettingActivity page = controller.setup().get();
		page.findViewById(R.id.action_video_facing_normal_iv).performClick();
		page.findViewById(com.dalrivo.platform.R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(page.isFinishing());
		assertEquals(1, app.getRepository(VideoSetting.class).getById("**:" + video.getId()).getModel());
	}

	private static void video(String name, long modified) throws Exception {
		File file = new File(VideoHelper.VIDEO_DIR, name + ".mp4");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		file.setLastModified(modified);
	}

	@Test
	public void theListRenamesOneVideoAndDeletesAnother() throws Exception {
		video("早上", 1000000L);
		video("晚上", 2000000L);
		VideoHelper.launchActivity(VideoListActivity.class, null, app);
		PoolableActivity list = screens.open(shadowOf(app).getNextStartedActivity());
		ExpandableListView rows = list.findViewById(R.id.action_video_list_listview);
		// newest first, the first one opened
		assertEquals("晚上", ((com.belmelia.plugin.video.VideoItem) rows.getExpandableListAdapter().getGroup(0)).getName());
		View actions = rows.getChildAt(1);

		actions.findViewById(R.id.action_video_list_child_btn1).performClick();
		PoolableActivity rename = screens.open(shadowOf(list).getNextStartedActivity());
		((EditText) rename.findViewById(R.id.action_record_rename_dialog_et)).setText("");
		rename.findViewById(R.id.action_video_rename_dialog_ok).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.action_record_rename_dialog_et)).setText("夜里");
		rename.findViewById(R.id.action_video_rename_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(VideoHelper.VIDEO_DIR, "夜里.mp4").exists());
		assertFalse(new File(VideoHelper.VIDEO_DIR, "晚上.mp4").exists());

		rows.expandGroup(1);
		ShadowLooper.idleMainLooper();
		rows.getChildAt(2).findViewById(R.id.action_video_list_child_btn3).performClick();
		PoolableActivity delete = screens.open(shadowOf(list).getNextStartedActivity());
		delete.findViewById(R.id.action_video_delete_dialog_ok).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(new File(VideoHelper.VIDEO_DIR, "早上.mp4").exists());
		assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
	}
}
