/*
 * Opens the device's system camera app from a gesture after first freeing any camera the gesture
 * framework itself holds. The constructor picks the first system app that answers the still-image
 * camera intent and adds its package to the session. run() refuses when the foreground activity
 * already looks like a camera. Otherwise it asks the current CameraManager owner to release the
 * device and launches the camera app from the release callback, or launches it at once when
 * nothing owns the device. cameraPackageName and cameraActivityName are set once in the
 * constructor and read later by launchCamera.
 */
package com.belmelia.plugin.camera;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.util.PackageUtil;

import java.util.Iterator;
import java.util.List;

public class CameraAction extends AbstractAction<CameraSetting> {

	public static final Action.ActionDescriptor<CameraAction, CameraSetting> DESCRIPTOR = new DefaultActionDescriptor<CameraAction, CameraSetting>() {

		@Override
		public int getActiveIconRes(){
			return R.drawable.action_camera_icon;
		}

		@Override
		public int getInactiveIconRes(){
			return R.drawable.action_camera_icon;
		}

		@Override
		public int getLabelRes(){
			return R.string.action_camera_label;
		}

		@Override
		public int getDescriptionRes(){
			return R.string.action_camera_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return CameraSettingFragment.class;
		}
	};

	private PackageManager packageManager = null;
	private String cameraPackageName = null;
	private String cameraActivityName = null;
	/**
	 * Set at the start of each run so that the release callback can still show toasts after run()
	 * has returned.
	 */
	private Context context2 = null;

	public CameraAction( Session session, CameraSetting setting ){
		super( session, setting );
		// This must come before addPackages, because it is what fills cameraPackageName.
		initCameraActivity();
		session.addFlags( 7 );
		session.addPackages( cameraPackageName );         //相机界面不处理手势
	}

	@Override
	public void run(){
		context2 = getContext();
		String topActivityname = getTopActivityName();     //返回在process中顶层activiyt的名称
		// The test is a plain substring check on the component string, so any foreground activity
		// whose package or class contains Camera or camera counts; for example,
		// ComponentInfo{com.example/com.example.CameraView} matches.
		if( topActivityname != null && ( topActivityname.contains( "Camera" ) || topActivityname.contains( "camera" ) ) ){          //如果相机启动了，点相机图标不跳转
			showToast( context2 ,context2.getText( R.string.action_camera_toast_in_use ) );
			return;
		}

		//不管相机是否在使用,先释放手势占用的相机,在响应启动本机相机的操作
		CameraManager.CameraOperation.ResultCallback cameraCallback = new CameraManager.CameraOperation.ResultCallback() {          //创建一个回调
			@Override
			public void onResult( int result ){
				// A result of 0 from release means the device was freed, and any other value is
				// treated as the camera still being in use.
				if( result == 0 ){           //定义成功后状态,启动本机相机
					launchCamera();
				}else{
					showToast( context2 ,context2.getText( R.string.action_camera_toast_in_use ) );
				}
			}
		};

		CameraManager manager = CameraManager.getInstance();           //得到相机管理类
		CameraManager.CameraOperation cameraOperation = manager.getDevice().getCallback();   //得到相机操作类
		if( cameraOperation != null ){                                //如果相机操作类不为空
			try{
				// release can throw RuntimeException when the owner refuses; for example,
				// CaptureAction throws while its capture cannot be torn down. In that case the
				// toast is shown instead of a launch.
				cameraOperation.release( cameraCallback );
			}catch( RuntimeException e ){
				showToast( context2 ,context2.getText( R.string.action_camera_toast_in_use ) );
			}
		}else{
			// With no current owner, the callback is invoked directly with success, so the camera
			// app launches without waiting.
			cameraCallback.onResult( 0 );
		}
	}

	/**启动相机**/
	private void launchCamera(){
		if( cameraPackageName == null || cameraActivityName == null ){                 //如果包名、程序名为空
			showToast( context2 ,context2.getText( R.string.action_camera_toast_in_use ) );
			return;
		}
		// If no launcher activities come back for the package, the method ends with neither a
		// launch nor a toast.
		List<ResolveInfo> camapks = PackageUtil.getLauncherActivities( cameraPackageName );   //得到启动地址
		if( camapks != null && camapks.size() >= 1 ){               //如果至少有一个启动入口
			// A single entry is launched directly. With several entries, the first whose class
			// name mentions camera is used, or the first entry when none does.
			if( camapks.size() == 1 ){                 //如果只有1个相机,默认启动第一个相机
				ResolveInfo ri = camapks.get( 0 );
				launchActivity( cameraPackageName , ri.activityInfo.name );
				return;
			}else{                         //如果是多个相机
				String defaultCameraActivityName = findCameraActivityName( camapks );        //得到启动相机名称
				if( defaultCameraActivityName == null ){                //如果得到的名称为空
					ResolveInfo ri = camapks.get( 0 );
					defaultCameraActivityName = ri.activityInfo.name;
				}
				launchActivity( cameraPackageName , defaultCameraActivityName );
				return;
			}
		}
	}

	/**返回在process中顶层activiyt的名称**/
	private String getTopActivityName(){
		ActivityManager am =(ActivityManager)getContext().getSystemService( Context.ACTIVITY_SERVICE );
		// Only the most recent task is requested, and its top activity's ComponentName string is
		// what run() tests.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks( 1 );
		if (tasks != null && !tasks.isEmpty())
			return tasks.get( 0 ).topActivity.toString();
		else
			return null;
	}

	/**在Activity List中查找相机,返回camera名称**/
	private String findCameraActivityName( List<ResolveInfo> activityList )
	{
		Iterator<ResolveInfo> iterator = activityList.iterator();
		while( iterator.hasNext() )
		{
			ResolveInfo ri = iterator.next();
			ActivityInfo ai = ri.activityInfo;
			// Removing the package name leaves only the class part, so a package name that
			// contains camera does not match on its own. For example, com.x.camera.ui.Shot becomes
			// .ui.Shot and is rejected, while com.x.CameraMain becomes .CameraMain and matches.
			String aiName = ai.name.replace( ai.packageName ,"" );      //将包名，程序名不要了
			// The pattern is case-insensitive and needs the whole remainder to be word characters,
			// dots or dollar signs around the word camera.
			if( aiName.matches( "(?i)[\\w\\.\\$]*camera[\\w\\.\\$]*" ) )  //判断是否是相机后返回名字
				return ai.name;
		}
		return null;
	}
	/**初始化相机**/
	private void initCameraActivity()
	{
		packageManager = getContext().getPackageManager();
		Intent camera = new Intent( MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA );           //调用相机进行拍照
		// MATCH_DEFAULT_ONLY limits the results to activities that accept the default category,
		// which are the ones startActivity could choose for this intent.
		List<ResolveInfo> list = packageManager.queryIntentActivities( camera ,PackageManager.MATCH_DEFAULT_ONLY );
		if( list.size() > 0 ) {
			for( ResolveInfo ri : list )
				if( ( ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) > 0 )
				{
					cameraPackageName = ri.activityInfo.packageName;
					cameraActivityName = ri.activityInfo.name;
					break;
				}
		}
	}
	/** 启动指定app**/
	private int launchActivity( String pkg, String cls )
	{
		try{
			// Built as a launcher intent with RESET_TASK_IF_NEEDED so that an already running
			// camera task is brought forward. It returns 0 on success and -1 on any exception, and
			// launchCamera ignores the value.
			Intent mainIntent = new Intent( Intent.ACTION_MAIN );
			mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );
			mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			mainIntent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
			mainIntent.setComponent( new ComponentName( pkg, cls ) );
			getContext().startActivity( mainIntent );
			return 0;
		}catch( Exception e ){
			return -1;
		}
	}

	private void showToast( Context ctx, CharSequence text ){
		Toast.makeText( ctx, text, Toast.LENGTH_LONG ).show();
	}
}
