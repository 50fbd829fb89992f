/*
 * Handles an intent about a saved screenshot. It collapses the status bar, checks that the image
 * file still exists, and then either opens a share chooser or shows the image in a file explorer
 * activity. When that explorer class is absent, it falls back to CameraUtils.openReviewActivity.
 * Notification 999 is cancelled when the file is missing or after viewing, but not after sharing.
 */
package com.belmelia.plugin.capture;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.File;

public class ScreenshotNotifyReceiver extends BroadcastReceiver {

	private static final SmartLogger	logger	= LoggerFactory2
														.getLogger( ScreenshotNotifyReceiver.class );

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager navigationBarNotificationMgr = SystemServices
				.getNotificationManager( context );
		CameraUtils.collapseStatusBar( context );
		// Intents without CANOCIAL_PATH are ignored, and so are those with a null or empty
		// EXTRA_URI, even though the file itself is read from CANOCIAL_PATH.
		if (intent.hasExtra( "CANOCIAL_PATH" )) {
			String imageUriStr = intent.getStringExtra( "EXTRA_URI" );
			if (imageUriStr == null || imageUriStr.equals( "" )) {
				return;
			}

			File imageFile = new File( intent.getStringExtra( "CANOCIAL_PATH" ) );
			if (!imageFile.exists()) {
				Toast
						.makeText( context,
								context.getString( R.string.action_capture_notification_deleted ),
								Toast.LENGTH_LONG ).show();
				// Cancels notification 999, the same id that is cancelled after viewing, so the
				// entry for the deleted image goes away.
				navigationBarNotificationMgr.cancel( 999 );
				return;
			} else {
				if (intent.getBooleanExtra( "EXTRA_CAPTURE_SHARE", false )) {
					try {
						Intent intent2 = new Intent( Intent.ACTION_SEND );
						intent2.setType( "image/*" );
						// The app's own label is put in front of the share text, so the message
						// reads as the label followed by the share_text string.
						int resId = context.getApplicationInfo().labelRes;
						intent2
								.putExtra(
										Intent.EXTRA_TEXT,
										context.getString( resId )
												+ context
														.getString( R.string.action_capture_notification_share_text ) );
						Uri uri = Uri.parse( "file://" + imageFile.getAbsolutePath() );
						intent2.putExtra( Intent.EXTRA_STREAM, uri );
						// NEW_TASK lets the chooser start from a receiver context, and NO_HISTORY
						// keeps it off the back stack once the user leaves it.
						context.startActivity( Intent.createChooser( intent2,
								context.getText( R.string.action_capture_notification_share ) )
								.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_CLEAR_TASK ) );
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				// Broadcasts the myfileexplorer_receiver action before the explorer activity is
				// started.
				Intent m = new Intent( "myfileexplorer_receiver" );
				context.sendBroadcast( m );

				Intent destIntent = new Intent();
				Uri imageUri = Uri.parse( imageUriStr );
					try {
						// The explorer activity is resolved by name at runtime, and when the class
						// is missing the image goes to the review activity instead.
						Class<?> clazz = Class
								.forName( "com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity" );
						destIntent.setClass( context, clazz );
						destIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						destIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
						destIntent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
						// The explorer receives Window.FEATURE_NO_TITLE, the media type capture
						// and the parsed image URI as extras.
						destIntent.putExtra( "window_feature",
								Window.FEATURE_NO_TITLE );
						destIntent.putExtra( "extra_media_type", "capture" );
						destIntent.putExtra( "EXTRA_URI", imageUri );
						context.startActivity( destIntent );
					} catch (ClassNotFoundException e2) {
						logger.logThrowable( e2 );
						CameraUtils.openReviewActivity( imageUri, context );
					}
				navigationBarNotificationMgr.cancel( 999 );
			}
		}
	}
}
