package com.belmelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belmelia.plugin.record.AmrRecorder;
import com.belmelia.plugin.record.R;
import com.belmelia.plugin.record.RecordAction;
import com.belmelia.plugin.record.RecordListActivity;
import com.belmelia.plugin.record.RecordSetting;
import com.belmelia.plugin.record.RecordUtil;
import com.belmelia.plugin.record.RecordingService;
import com.belmelia.plugin.record.model.RecordFile;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PendingActivity;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.platform.ActionSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Recording sound by gesture, its settings and the list of recordings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneMediaRecorder.class)
public class RecordTest {

	private final SmartKey app = SmartKey.getInstance();
	private PluginServiceManager manager;

	@Rule
	public final PluginScreens screens = new PluginScreens();

	@Before
	public void aPhoneWithRoomForRecordings() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// the action asks the plugin service manager whether a recording runs
		manager = Robolectric.buildService(PluginServiceManager.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceManager.class),
				manager.onBind(new Intent(app, PluginServiceManager.class)));
	}

	@After
	public void theRecordsAreGone() {
		// the records folder is the same for every test of the class
		File[] left = new File(AmrRecorder.recordsDir).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
	}

	private static void gesture() {
		long now = SystemClock.uptimeMillis();
		Session session = SessionManager.getInstance().createSession(new VirtualGesture("*", now, now));
		new RecordAction(session, new RecordSetting("*:record", "*")).run();
		ShadowLooper.idleMainLooper();
	}

	private Intent started(Predicate<Intent> wanted) {
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (wanted.test(started)) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void twoGesturesRecordSoundWhileTheScreenCountsTheTime() throws Exception {
		gesture();
		Intent start = started(intent -> RecordingService.class.getName().equals(intent.getComponent().getClassName()));
		ServiceController<RecordingService> recording = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
		PoolableActivity content = screens.open(shadowOf(app).getNextStartedActivity());
		TextView time = content.findViewById(R.id.action_record_tv_time);
		assertTrue(PluginScreens.await(3, () -> !"00:00".equals(time.getText().toString())));

		gesture();
		// the service asks the plugin service manager to stop it, and the system destroys it
		manager.onStartCommand(started(intent -> intent.getIntExtra("command", 0) == 32), 0, 2);
		recording.destroy();
		assertEquals("录音已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, content.findViewById(R.id.action_record_btn_share).getVisibility());
		assertNotEquals("00:00", time.getText().toString());
		// the notification of the saved recording opens it through the pending activity
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification saved = shadowOf(notifications).getNotification(-99);
		Intent proxy = shadowOf(saved.contentIntent).getSavedIntent();
		assertEquals(PendingActivity.class.getName(), proxy.getComponent().getClassName());
		File record = new File(((Intent) proxy.getParcelableExtra("original")).getStringExtra("EXTRA_URI"));
		assertTrue(record.exists());
		assertEquals(new File(AmrRecorder.recordsDir), record.getParentFile());
	}

	@Test
	public void theSettingsAreKeptForTheGesture() {
		ActionEntity record = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", RecordAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", record).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, "com.dalrivo.platform.ActionChooserActivity"));
		// a setting of two fields is saved as the screen opens
		ActionSettingActivity page = controller.setup().get();
		assertTrue(page.isFinishing());
		assertEquals("**", app.getRepository(RecordSetting.class).getById("**:" + record.getId()).getGesture());
	}

	private static void recording(String name, long modified) throws Exception {
		File file = new File(AmrRecorder.recordsDir, name + ".amr");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		file.setLastModified(modified);
	}

	@Test
	public void theListRenamesOneRecordingAndDeletesAnother() throws Exception {
		recording("早上", 1000000L);
		recording("晚上", 2000000L);
		Bundle stopped = new Bundle();
		stopped.putBoolean("isRunning", false);
		RecordUtil.launchActivity(RecordListActivity.class, stopped, app);
		PoolableActivity list = screens.open(shadowOf(app).getNextStartedActivity());
		ExpandableListView rows = list.findViewById(R.id.action_record_list_listview);
		// newest first, the first one opened
		assertEquals("晚上", ((RecordFile) rows.getExpandableListAdapter().getGroup(0)).getName());
		View actions = rows.getChildAt(1);

		actions.findViewById(R.id.action_record_list_child_btn1).performClick();
		PoolableActivity rename = screens.open(shadowOf(list).getNextStartedActivity());
		((EditText) rename.findViewById(R.id.action_record_rename_dialog_et)).setText("");
		rename.findViewById(R.id.action_record_rename_dialog_ok).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.action_record_rename_dialog_et)).setText("夜里");
		rename.findViewById(R.id.action_record_rename_dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(AmrRecorder.recordsDir, "夜里.amr").exists());
		assertFalse(new File(AmrRecorder.recordsDir, "晚上.amr").exists());

		rows.expandGroup(1);
		ShadowLooper.idleMainLooper();
		rows.getChildAt(2).findViewById(R.id.action_record_list_child_btn3).performClick();
		PoolableActivity delete = screens.open(shadowOf(list).getNextStartedActivity());
		delete.findViewById(R.id.action_record_delete_dialog_ok).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(new File(AmrRecorder.recordsDir, "早上.amr").exists());
		assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
	}
}
