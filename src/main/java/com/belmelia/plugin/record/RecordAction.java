/*
 * Toggles voice recording from a gesture. run binds to PluginServiceManager, passing the
 * RecordingService intent as the "original" extra. Once connected, it asks the manager for a live
 * RecordingService and unbinds at once. A running instance is told to stop by broadcast. Otherwise
 * storage, free space and the microphone are checked in turn and the service is started; the first
 * failed check shows a toast and no recording starts.
 */
package com.belmelia.plugin.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.plugin.PluginBinder;
import com.dalrivo.framework.plugin.PluginServiceManager;

public class RecordAction extends AbstractAction<RecordSetting>{
	
	public static final Action.ActionDescriptor<RecordAction, RecordSetting> DESCRIPTOR=new DefaultActionDescriptor<RecordAction, RecordSetting>(){
		
		@Override
		public int getActiveIconRes() {
			return R.drawable.action_record_icon;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_record_description;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_record_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_record_label;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return RecordFragment.class;
		}
		
	};
	
	public RecordAction(Session session, RecordSetting setting){
		
		super(session,setting);
	}

	@Override
	public void run() {
		final Context context=getContext();
		final Intent service=new Intent(context,RecordingService.class);
		Intent intent=new Intent(context,PluginServiceManager.class);
		intent.putExtra("original", service);
		
		context.bindService(intent, new ServiceConnection() {

			// Nothing to clean up here; the connection is released inside onServiceConnected.
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PluginServiceManager psm=(PluginServiceManager)((PluginBinder)service).getService();
				
				ComponentName com = new ComponentName(context,RecordingService.class);
				RecordingService rs = (RecordingService)psm.getService(com);
				// The binding is needed only for this lookup, so it is released before acting on
				// the result.
				context.unbindService(this);
				if (rs != null) {
					// a recording is already running: ask it to stop
					RecordUtil.sendBroadcast(
							"com.belmelia.plugin.record.stop.key.service",
							context);
				} else {
					if (!RecordUtil.isExternalStorageMounted()) {
						Toast.makeText(context, R.string.action_record_no_sdcard,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Less than 3 MB free, e.g. 2, shows the low-memory toast and stops.
					if (RecordUtil.getAvailableStorageMb() < 3) {
						Toast.makeText(context, R.string.action_record_sdcard_no_memory,
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!RecordUtil.testMicAvailable(getContext())) {
						Toast.makeText(context, R.string.action_record_mic_not_available,
								Toast.LENGTH_LONG).show();
						return ;
					}
					
					// The status bar is collapsed only on the path where recording actually
					// begins, just before the service starts.
					RecordUtil.collapseStatusBar(context);
					context.startService(new Intent(context,RecordingService.class));
				}
				
			}
		}, Context.BIND_AUTO_CREATE);
	}



}
