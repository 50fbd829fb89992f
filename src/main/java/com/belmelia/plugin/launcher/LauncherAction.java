/*
 * Launches the app or activity chosen in a LauncherSetting when the action runs, and describes the
 * action to the framework through DESCRIPTOR, whose label and icon are resolved from the
 * PackageManager for the chosen target. run collapses the status bar, then calls launchActivity
 * when a class name is set or launchPackage otherwise. launchActivity falls back to launchPackage
 * when its explicit activity cannot be found. Before starting a camera app, both launch paths
 * refuse when the top activity name looks like a camera screen; otherwise they ask the framework
 * camera device's current operation to release.
 */
package com.belmelia.plugin.launcher;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation.ResultCallback;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 启动器动作，使用该动作，用户可选择一个启动器中的应用程序并启动。
 */
public class LauncherAction extends AbstractAction<LauncherSetting> {
	/** 动作描述符 */
	public static final Action.ActionDescriptor<LauncherAction, LauncherSetting> DESCRIPTOR = new DefaultActionDescriptor<LauncherAction, LauncherSetting>() {
		// Resolves the label in steps: a null setting uses the superclass display name, and an
		// uninstalled package gives null. An empty class name gives the application label, and so
		// does a class name that resolves to no activity. Otherwise the first resolved activity's
		// label is used. A non-null setting with an empty package name returns null.
		public String loadLabel(final LauncherSetting pSetting) {
			String label = null;

			if (pSetting == null) {
				label = super.getDisplayName(pSetting);
			} else {
				final String className = pSetting.getClassName();
				final String packageName = pSetting.getPackageName();
				final PackageManager packageManager = this.context.getPackageManager();
				if (!TextUtils.isEmpty(packageName)) {

					try {
						// Only probes that the package is installed; the returned info is
						// discarded and only the exception matters.
						packageManager.getApplicationInfo(packageName, 0);
					} catch (final NameNotFoundException e) {

						return null;
					}

					if (TextUtils.isEmpty(className)) {
						try {
							return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
						} catch (final NameNotFoundException e) {
							return null;
						}
					} else {
						final Intent intent = new Intent();
						intent.setClassName(packageName, className);
						final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
						if ((infos == null) || infos.isEmpty()) {
							try {
								return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
							} catch (final NameNotFoundException e) {
								return null;
							}
						} else {
							return String.valueOf(infos.get(0).activityInfo.loadLabel(packageManager));
						}
					}
				}
			}

			return label;
		}

		// Follows the same steps as loadLabel but returns icons, with null for a null setting
		// rather than a default icon.
		public Drawable loadIcon(final LauncherSetting pSetting) {
			if (pSetting != null) {
				final String className = pSetting.getClassName();
				final String packageName = pSetting.getPackageName();
				final PackageManager packageManager = this.context.getPackageManager();
				if (!TextUtils.isEmpty(packageName)) {

					try {
						packageManager.getApplicationInfo(packageName, 0);
					} catch (final NameNotFoundException e) {

						return null;
					}

					if (TextUtils.isEmpty(className)) {
						try {
							return packageManager.getApplicationIcon(packageName);
						} catch (final NameNotFoundException e) {
							return null;
						}
					} else {
						final Intent intent = new Intent();
						intent.setClassName(packageName, className);
						final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
						if ((infos == null) || infos.isEmpty()) {
							try {
								return packageManager.getApplicationIcon(packageName);
							} catch (final NameNotFoundException e) {
								return null;
							}
						} else {
							return infos.get(0).activityInfo.loadIcon(packageManager);
						}
					}
				}
			}

			return null;
		}

		@Override
		public int getActiveIconRes() {
			return R.drawable.action_launcher_icon;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_launcher_description;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_launcher_label;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return LauncherChooser.class;
		}

		@Override
		public int getInactiveIconRes() {
			// Active and inactive states share one drawable.
			return R.drawable.action_launcher_icon;
		}

		@Override
		public String getDisplayName(final LauncherSetting pSetting) {
			// loadLabel's null-setting branch calls the superclass getDisplayName directly, so
			// this override and loadLabel do not call each other endlessly.
			return this.loadLabel(pSetting);
		}

		@Override
		public Drawable getIcon(final LauncherSetting pSetting) {
			return this.loadIcon(pSetting);
		}
	};
	static final SmartLogger log = LoggerFactory2.getLogger(LauncherAction.class);

	/**
	 * The setting must be non-null, because its package name is read at once; a non-empty package
	 * name is registered with the session.
	 */
	public LauncherAction(final Session pSession, final LauncherSetting pSetting) {
		super(pSession, pSetting);

		final String packageName = pSetting.getPackageName();
		if (!TextUtils.isEmpty(packageName)) {
			pSession.addPackages(packageName);
		}

		pSession.addFlags(7);
	}

	/**
	 * 获取当前顶级activity的名称
	 */
	private String getTopActivityName() {
		// Returns the ComponentName string of the most recent task's top activity, or null when
		// the platform returns no task.
		final ActivityManager manager = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		final List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if ((runningTaskInfos != null) && !runningTaskInfos.isEmpty()) {
			return runningTaskInfos.get(0).topActivity.toString();
		} else {
			return null;
		}
	}

	/**
	 * 查找包名指定的应用的第一个启动activity并启动它。
	 */
	private void launchPackage(final String pPackageName) {
		final Context context = this.getContext();
		final PackageManager pm = context.getPackageManager();

		final Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
		queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		queryIntent.setPackage(pPackageName);
		final List<ResolveInfo> activities = pm.queryIntentActivities(queryIntent, 0);
		if ((activities != null) && (!activities.isEmpty())) {
			// 此处始终取第一个activity作为主应用的activity，但实际情况时，可能存在多个CATEGORY_LAUNCHER类型的activity
			final ResolveInfo activity = activities.get(0);
			final String activityClass = activity.activityInfo.name;

			final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			// The start intent names the first launcher activity found explicitly.
			launchIntent.setClassName(pPackageName, activityClass);

			// Substring match, so a package such as com.android.camera2 also takes the camera
			// path.
			if (pPackageName.contains("com.android.camera")) {
				final String topActivityName = this.getTopActivityName();
				// The top activity string has the form ComponentInfo{package/class}, so any
				// package or class containing Camera or camera matches, while other casings such
				// as CAMERA do not. On a match the launch is abandoned with a toast.
				if ((topActivityName != null) && (topActivityName.contains("Camera") || topActivityName.contains("camera"))) {
					Toast.makeText(context, R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a nonzero reported result shows the error toast; the launch below goes
				// ahead after release returns, whatever result is reported.
				final ResultCallback resultCallback = new ResultCallback() {
					public void onResult(final int pResult) {
						if (pResult != 0) {
							Toast.makeText(context, R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
						}
					}
				};
				final ManagedDevice<?> device = CameraManager.getInstance().getDevice();
				final CameraOperation cameraOperation = device.getCallback();
				if (cameraOperation != null) {
					try {
						cameraOperation.release(resultCallback);
					} catch (final RuntimeException e) {
						// A RuntimeException from the release cancels the launch with the error
						// toast.
						Toast.makeText(context, R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// With no current operation there is nothing to release, and reporting 0
					// counts as success, so no toast appears.
					resultCallback.onResult(0);
				}
			}
			// NEW_TASK is required when starting an activity from a context that is not an
			// Activity.
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(launchIntent);
			} catch (final ActivityNotFoundException e) {
				// Only ActivityNotFoundException is caught and logged; this path has no further
				// fallback.
				log.logThrowableLine(e);
				return;
			}
		} else {
			// A package with no launcher activity, or one that is not installed, only produces
			// this log line.
			log.logFormat("No launcher found for package %s\n", pPackageName);
		}

	}

	/**
	 * 启动包名和activity指向的activity 如果启动不成功，则启动包名指向的主activity。
	 */
	private void launchActivity(final String pPackageName, final String pClassName) {
		// Builds the same explicit MAIN/LAUNCHER intent as launchPackage, but for the chosen
		// class; setFlags replaces any earlier flags before RESET_TASK_IF_NEEDED is added.
		final Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setClassName(pPackageName, pClassName);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		//此处添加拍照机制
		String systemCameraApputil = "";//系统照相机程序
		/*获取系统照相机包名*/
		/* Check what kinds of application can deal with the intent */
		final PackageManager packageManager = this.getContext().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which an
		// implicit startActivity would need.
		final Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		final List<ResolveInfo> list = packageManager.queryIntentActivities(cameraIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		/* Among the applications that can handle the camera intent, keep the last system application found. */
		if (list.size() > 0) {
			for (ResolveInfo resolveInfo : list) {
				/* Get all system applications. */
				if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					systemCameraApputil = resolveInfo.activityInfo.packageName;
				}
			}
		}
		
		// Exact match against the found system camera package. run, the only caller, passes only
		// non-empty package names, so when no system camera app was found this branch is not
		// taken.
		if (pPackageName.equals(systemCameraApputil)) {
			final String topActivityName = this.getTopActivityName();
			// Same top-activity check as launchPackage: a camera screen on top cancels the launch
			// with a toast.
			if ((topActivityName != null) && (topActivityName.contains("Camera") || topActivityName.contains("camera"))) {
				Toast.makeText(this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT)
				.show();
				return;
			}
			final ResultCallback resultCallback = new ResultCallback() {
				public void onResult(final int pResult) {
					if (pResult != 0) {
						Toast.makeText(getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
					}
				}
			};
			final ManagedDevice<?> device = CameraManager.getInstance().getDevice();
			final CameraOperation cameraOperation = device.getCallback();
			if (cameraOperation != null) {
				try {
					cameraOperation.release(resultCallback);
				} catch (final RuntimeException e) {
					Toast.makeText(this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				resultCallback.onResult(0);
			}
			// Looks the device up again, checks it for null, and releases its current operation
			// once more with its own callback; a RuntimeException here also cancels the launch.
			final ManagedDevice<?> device1 = CameraManager.getInstance().getDevice();
			if(device1 != null){
				final CameraOperation cameraOperation1 = device1.getCallback();
				if(cameraOperation1 != null){
					try {
						cameraOperation1.release(new ResultCallback() {
							public void onResult(final int pResult) {
								if (pResult != 0) {
									Toast.makeText(getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (RuntimeException e) {
						Toast.makeText(getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		}

		try {
			this.getContext().startActivity(launchIntent);

		} catch (final ActivityNotFoundException e) {
			log.logThrowableLine(e);
			// When the explicit activity is not found, falls back to the package's first launcher
			// activity; that path applies launchPackage's own substring-based camera check.
			this.launchPackage(pPackageName);
		}
	}

	/**
	 * 折叠状态栏
	 */
	public static void collapseStatusBar(final Context context) {
		// Reaches the status bar service by reflection: API level 16 and below expose collapse,
		// later levels collapsePanels. Any failure, including a missing service or method, is
		// caught and only printed.
		try {
			// 通过反射调用状态栏服务的折叠方法
			final Object statusBarManager = context.getSystemService("statusbar");
			Method collapse;
			if (Build.VERSION.SDK_INT <= 16) {
				collapse = statusBarManager.getClass().getMethod("collapse");
			} else {
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);
		} catch (final Exception localException) {
			localException.printStackTrace();
		}
	}

	// 判断PhoneService是否正在运行
	public boolean isWorked() {
		// Scans at most 30 running services reported by the platform and returns true on the first
		// whose class name equals the string exactly.
		final ActivityManager am = (ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		final ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) am
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals("com.android.controlAddFunctions.PhoneService")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// The status bar is collapsed before any check, even when the package name turns out to be
		// missing.
		LauncherAction.collapseStatusBar(this.getContext());
		final LauncherSetting setting = this.getSetting();
		final String packageName = setting.getPackageName();
		final String className = setting.getClassName();
		if (TextUtils.isEmpty(packageName)) {
			// A missing package name only logs; nothing is launched.
			log.logLine("Packagename is required");
		} else {
			if (!TextUtils.isEmpty(className)) {//如果类名不为空，则启动类名对应的activity
				this.launchActivity(packageName, className);
			} else {
				this.launchPackage(packageName);//类名为空，则直接启动对应的主activity
			}
		}
	}
}
