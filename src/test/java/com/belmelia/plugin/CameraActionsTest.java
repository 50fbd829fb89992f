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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.belmelia.plugin.camera.CameraAction;
import com.belmelia.plugin.camera.CameraSetting;
import com.belmelia.plugin.capture.CaptureAction;
import com.belmelia.plugin.capture.CaptureCamera;
import com.belmelia.plugin.capture.CaptureSetting;
import com.belmelia.plugin.flash.FlashAction;
import com.belmelia.plugin.flash.FlashSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.hardware.flashlight.FlashlightManager;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.platform.ActionSettingActivity;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The torch, the silent photo and the camera app. Each action is built and run as the gesture
 * dispatcher does past its licence check, on Robolectric's cameras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraWithTorch.class)
public class CameraActionsTest {

	private final SmartKey app = SmartKey.getInstance();

	@Before
	public void aPhoneWithTwoCamerasOnItsHomeScreen() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);

		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		// the capture singleton belongs to the process; this test's application is a new one
		ReflectionHelpers.setStaticField(CaptureCamera.class, "instance", null);
	}

	@After
	public void theCameraIsFreeAgain() throws InterruptedException {
		FlashlightManager.getInstance().turnOff(null, null);
		CameraManager.getInstance().close(null, null);
		PluginScreens.await(2, () -> CameraManager.getInstance().getDevice().getCallback() == null && FlashlightManager.getInstance().getController().getState() == 0);
	}

	private static Session session() {
		long now = SystemClock.uptimeMillis();
		return SessionManager.getInstance().createSession(new VirtualGesture("*", now, now));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theTorchGoesOnAndOffOnceTheCamerasOwnerLetsGo() throws Exception {
		final boolean[] asked = new boolean[1];
		CameraManager.getInstance().setCallback(callback -> {
			asked[0] = true;
			callback.onResult(0);
		});
		new FlashAction(session(), new FlashSetting("*:flash", "*")).run();
		assertTrue(asked[0]);
		assertTrue(PluginScreens.await(2, () -> FlashlightManager.getInstance().getController().getState() == 1));
		Camera camera = CameraManager.getInstance().getDevice().getValue();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

		new FlashAction(session(), new FlashSetting("*:flash", "*")).run();
		assertTrue(PluginScreens.await(2, () -> FlashlightManager.getInstance().getController().getState() == 0));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	private ActionEntity entity(Class<?> action) {
		return app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", action.getName())).get(0);
	}

	private ActivityController<ActionSettingActivity> settings(Class<?> action) {
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", entity(action))
				.putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, "com.dalrivo.platform.ActionChooserActivity"));
		return controller.setup();
	}

	@Test
	public void theTorchIsBoundThroughItsSettings() {
		ActionSettingActivity page = settings(FlashAction.class).get();
		assertTrue(page.isFinishing());
		assertEquals(entity(FlashAction.class).getId(), app.getRepository(GestureActionEntity.class).getById("**").getActionId());
	}

	@Test
	public void aSilentPhotoIsSavedAndItsNotificationSharesOpensOrReportsItGone() throws Exception {
		PhoneMediaStore media = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		// the back camera, without focusing first
		new CaptureAction(session(), new CaptureSetting("*:capture", "*", 0, 0)).run();
		final CaptureCamera capture = CaptureCamera.getInstance();
		assertTrue(PluginScreens.await(2, () -> ReflectionHelpers.getField(capture, "surfaceHolder") != null));
		// the window system's call once the hidden preview's surface exists
		SurfaceHolder holder = ReflectionHelpers.getField(capture, "surfaceHolder");
		capture.surfaceChanged(holder, PixelFormat.RGBA_8888, 1, 1);
		assertTrue(PluginScreens.await(2, () -> shadowOf(notifications()).getNotification(999) != null));

		File[] photos = new File(CompatibilityManager.getGalleryPath()).listFiles();
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().startsWith("SmartKey_") && photos[0].getName().endsWith(".jpg"));
		assertEquals(photos[0].getAbsolutePath(), media.rows.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));

		Notification done = shadowOf(notifications()).getNotification(999);
		View panel = done.contentView.apply(app, new FrameLayout(app));
		panel.findViewById(com.belmelia.plugin.capture.R.id.capture_notification_iv_share).performClick();
		ShadowLooper.idleMainLooper();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		panel.findViewById(com.belmelia.plugin.capture.R.id.capture_notification_rly).performClick();
		ShadowLooper.idleMainLooper();
		Intent open = shadowOf(app).getNextStartedActivity();
		// the explorer screen, which a pool activity hosts once the application's redirect has seen it
		String explorer = open.hasExtra("fragment_class") ? ((Class<?>) open.getSerializableExtra("fragment_class")).getName()
				: open.getComponent().getClassName();
		assertEquals("com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity", explorer);
		assertEquals("capture", open.getStringExtra("extra_media_type"));

		assertTrue(photos[0].delete());
		panel.findViewById(com.belmelia.plugin.capture.R.id.capture_notification_rly).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(com.belmelia.plugin.capture.R.string.action_capture_notification_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageNoPhotoIsTaken() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new CaptureAction(session(), new CaptureSetting("*:capture", "*", 0)).run();
		assertEquals(app.getString(com.belmelia.plugin.capture.R.string.action_capture_toast_no_storage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePhotoSettingsKeepTheChosenCameraAndFocus() {
		ActionSettingActivity page = settings(CaptureAction.class).get();
		assertFalse(page.isFinishing());
		page.findViewById(com.belmelia.plugin.capture.R.id.captrue_facing_front_iv).performClick();
		page.findViewById(com.belmelia.plugin.capture.R.id.capture_choose_focus).performClick();
		page.findViewById(com.dalrivo.platform.R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(page.isFinishing());
		CaptureSetting saved = app.getRepository(CaptureSetting.class).getById("**:" + entity(CaptureAction.class).getId());
		assertEquals(1, saved.getCameraId());
		assertEquals(0, saved.getFocusSwitchOn());
	}

	@Test
	public void theCameraActionOpensTheSystemCameraUnlessOneIsInFront() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.CameraLauncher";
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		camera.activityInfo.applicationInfo.packageName = "com.android.camera";
		camera.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), camera);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.camera"), camera);

		new CameraAction(session(), new CameraSetting("*:camera", "*")).run();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(new ComponentName("com.android.camera", "com.android.camera.CameraLauncher"), started.getComponent());
		// so does a gesture seen from the background, to which no task is listed
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		new CameraAction(session(), new CameraSetting("*:camera", "*")).run();
		assertEquals(started.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

		ActivityManager.RunningTaskInfo inFront = new ActivityManager.RunningTaskInfo();
		inFront.topActivity = new ComponentName("com.android.camera", "com.android.camera.CameraLauncher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(inFront));
		new CameraAction(session(), new CameraSetting("*:camera", "*")).run();
		assertEquals(app.getString(com.belmelia.plugin.camera.R.string.action_camera_toast_in_use), ShadowToast.getTextOfLatestToast());
	}
}
