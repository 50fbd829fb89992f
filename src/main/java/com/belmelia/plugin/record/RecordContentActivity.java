/*
 * Shows the recording screen as a plugin fragment. onCreateView reads the host activity's "bundle"
 * extra and picks one of two states. In the running state it spins a ring, starts three staggered
 * voice-line animations and listens for broadcasts; in the finished state it shows the share
 * button instead. While running, ActionReceiver updates the elapsed time, finishes the host, or
 * switches to the finished state and unregisters itself. Animations are driven by messages 0 to 3
 * on a main-looper Handler, and stopAnimations cancels them and drops pending messages.
 */
package com.belmelia.plugin.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.plugin.PluginBinder;
import com.dalrivo.framework.plugin.PluginFragment;
import com.dalrivo.framework.plugin.PluginServiceManager;

import java.lang.ref.WeakReference;

public class RecordContentActivity extends PluginFragment implements KeyEvent.Callback, View.OnClickListener {
	
	public static final String SET_TIME = "com.belmelia.plugin.record.setTime";
	
	public static final String FINISH_ACTIVITY = "com.belmelia.plugin.record.finish";

	public static final String STOP_KEY_ACTIVITY = "com.belmelia.plugin.record.stop.key.activity";
	
	private Context context = null;
	
	/**
	 * Static and shared by every instance, so onAttach can find an older host activity. The weak
	 * reference does not keep a finished activity alive.
	 */
	private static WeakReference<Activity> activityRef;
	
	private ImageView topOtherImage;
	
	private Button okButton;
	
	private Button shareButton;
	
	private TextView fileNameView;
	
	private ImageView roundImage;
	
	private ImageView roundLine1Image;
	
	private ImageView roundLine2Image;
	
	private ImageView roundLine3Image;
	
	private ImageView topRoundImage;
	
	private ActionReceiver receiver = null;
	
	private Animation rotateAnimation;
	
	private Animation voiceAnimation1;
	
	private Animation voiceAnimation2;
	
	private Animation voiceAnimation3;
	
	private TextView timeView;
	
	private LinearLayout layout5;
	
	private int recordTime = 0;
	
	private String fileName;
	
	/**
	 * Static, and set only at the start of ActionReceiver.onReceive. vibrate() therefore relies on
	 * a broadcast having arrived first.
	 */
	private static Vibrator vibrator = null;
	
	private boolean isRunning = true;
	
	/**
	 * In the pattern, 0 ms delay is followed by 50 ms on, 200 ms off, 50 ms on and 200 ms off; -1
	 * plays it once without repeating.
	 */
	private final void vibrate() {
		if (SmartKey.isVibratorSwitchOn()) {
			vibrator.vibrate(new long[] { 0, 50, 200, 50, 200 }, -1);
		}
	}
	
	/**
	 * Called only in the running state; it takes the three plugin actions plus the system
	 * dialog-close and unlock actions.
	 */
	private final void registerActionReceiver() {
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(SET_TIME);
	
		 intentFilter.addAction(FINISH_ACTIVITY);
		 intentFilter.addAction(STOP_KEY_ACTIVITY);
		 intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		 intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		 intentFilter.setPriority(Integer.MAX_VALUE);
		 receiver = new ActionReceiver();
		 context.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Nulling the field makes a second call a no-op. This matters because both the
	 * STOP_KEY_ACTIVITY branch and onDestroy call it, and unregistering twice would throw
	 * IllegalArgumentException.
	 */
	private final void unregisterActionReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private final class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Fetched on every broadcast, so the STOP_KEY_ACTIVITY branch below has an instance
			// when it calls vibrate().
			vibrator = SystemServices.getVibrator(context);
			if (action.equals(SET_TIME)) {
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					// Kept in the field so onClick can forward the latest time to the record list.
					recordTime = bundle.getInt("recordTime");
					timeView.setText(RecordUtil.formatDuration(recordTime));
				}
			}
			else if (action.equals(FINISH_ACTIVITY)) {
				getActivity().finish();
		    }
			else if(action.equals(STOP_KEY_ACTIVITY) ) {
				vibrate();
				boolean f = true;
				Bundle b = intent.getBundleExtra("bundle");
				// isShow defaults to true when the bundle or key is absent; false leaves
				// topRoundImage as it was.
				if(null != b && b.containsKey("isShow") ){
					f = b.getBoolean("isShow");
				}
				if(f)	topRoundImage.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.VISIBLE);
				stopAnimations();
				// After this no further SET_TIME updates arrive, and onDestroy's unregister does
				// nothing.
				unregisterActionReceiver();
			}
			else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					// Only the "homekey" reason posts the show.notification broadcast; other
					// dialog-close reasons are ignored.
					if (reason.equals("homekey")) {
						RecordUtil.sendBroadcast("com.belmelia.plugin.record.show.notification", context);
					}
				}
			}else if(Intent.ACTION_USER_PRESENT.equals(action)){
				// Clearing first drops any pending line messages, then the same sequence as
				// onCreateView restarts the ring and lines after unlock.
				stopAnimations();
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessageDelayed(0,0);
				handler.sendEmptyMessageDelayed(1,1000);
				handler.sendEmptyMessageDelayed(2,2000);
			}
		}
	
	}
	
	private final void stopAnimations() {
		if (roundImage != null && rotateAnimation != null) 
			if(rotateAnimation.hasStarted())
				roundImage.clearAnimation();
			// These steps run whatever the ring check above gave. Each line animation is
			// cancelled, cleared and hidden, so the line views must already be inflated.
			if (voiceAnimation1 != null)
				voiceAnimation1.cancel();
			roundLine1Image.clearAnimation();;
			roundLine1Image.setVisibility(View.GONE);

			if (voiceAnimation2 != null)
				voiceAnimation2.cancel();
			roundLine2Image.clearAnimation();
			roundLine2Image.setVisibility(View.GONE);

			if (voiceAnimation3 != null)
				voiceAnimation3.cancel();
			roundLine3Image.clearAnimation();
			roundLine3Image.setVisibility(View.GONE);

			// Removing pending 1 and 2 stops a delayed line from reappearing after a stop that
			// falls within the first two seconds.
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
	}
	@Override
	public void onAttach(Activity activity) {
		// The old host is finished only if it is still alive and still shows this fragment type,
		// so at most one recording screen stays open.
		if(null != activityRef) {
			Activity old = activityRef.get();
			if(null != old  &&  ((PoolableActivity)old).getFragment() instanceof RecordContentActivity)
				old.finish();
		}
		activityRef = new WeakReference<Activity>(activity);
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.action_record_top_other) {
			// The real RecordingService intent rides as the "original" extra on a bind to
			// PluginServiceManager. The manager is then asked whether that service instance
			// exists.
			Intent intent = new Intent(context, RecordingService.class); 
			Intent binderInent = new Intent(context,PluginServiceManager.class);
			binderInent.putExtra("original", intent);
			context.bindService(binderInent, new ServiceConnection(){

				@Override
				public void onServiceConnected(ComponentName name,IBinder service){
					PluginBinder b = (PluginBinder)service;
					PluginServiceManager manager = (PluginServiceManager)b.getService();
					ComponentName cn = new ComponentName(context,RecordingService.class);
					RecordingService rs = (RecordingService)manager.getService(cn);
					// Unbinds right away because the binding is used only for this one lookup.
					context.unbindService(this);
					Intent intent = new Intent(context, RecordListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("window_feature", Window.FEATURE_NO_TITLE);  
					intent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					// Non-null because window_feature and window_flags were just put. The nested
					// bundle therefore also carries copies of those two values next to fileName,
					// recordTime and isRunning.
					Bundle b_new = intent.getExtras();
					// isRunning for the list is true exactly when the manager returned a
					// RecordingService.
					if(null != rs){
						b_new.putString("fileName", fileName);
						b_new.putInt("recordTime", recordTime);
						b_new.putBoolean("isRunning", true);
					}else{
						b_new.putString("fileName", fileName);
						b_new.putInt("recordTime", recordTime);
						b_new.putBoolean("isRunning", false);
					}
					intent.putExtra("bundle", b_new);
					context.startActivity(intent);
					getActivity().finish();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					
				}
				
			}, Context.BIND_AUTO_CREATE);
		}
		else if(v.getId() == R.id.action_record_btn_ok) {
			// Does not change the UI itself; the switch to the finished state happens only when
			// STOP_KEY_ACTIVITY is received.
			RecordUtil.sendBroadcast("com.belmelia.plugin.record.stop.done.service", context);
		}
		else if(v.getId() == R.id.action_record_btn_share) {
			RecordUtil.shareRecord(fileName, this.getActivity());
		}
		else if(v.getId() == R.id.action_record_layout5){
			getActivity().finish();
			getActivity().overridePendingTransition(0,ResourceLookup.getAnim("activity_out_to_top"));			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is used for the receiver, service binding and animation loading.
		context = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.action_record_content_activity, null);
		topOtherImage = (ImageView)view.findViewById(R.id.action_record_top_other);
		topOtherImage.setOnClickListener(this);
		topRoundImage = (ImageView)view.findViewById(R.id.action_record_top_round);
		roundImage = (ImageView)view.findViewById(R.id.action_record_img_round);
		roundLine1Image = (ImageView)view.findViewById(R.id.action_record_img_round_line1);
		roundLine2Image = (ImageView)view.findViewById(R.id.action_record_img_round_line2);
		roundLine3Image = (ImageView)view.findViewById(R.id.action_record_img_round_line3);
		timeView = (TextView)view.findViewById(R.id.action_record_tv_time);
		shareButton = (Button)view.findViewById(R.id.action_record_btn_share);
		okButton = (Button)view.findViewById(R.id.action_record_btn_ok);
		okButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		fileNameView = (TextView)view.findViewById(R.id.action_record_filename);
		
		layout5 = (LinearLayout)view.findViewById(R.id.action_record_layout5);
		layout5.setOnClickListener(this);
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		
		// Requires the host intent to carry a "bundle" extra; a missing one throws
		// NullPointerException here.
		isRunning = bundle.getBoolean("isRunning");
		if (isRunning) {
			registerActionReceiver();
			handler.sendEmptyMessage(3);
			handler.sendEmptyMessageDelayed(0, 0);
			handler.sendEmptyMessageDelayed(1, 1000);
			handler.sendEmptyMessageDelayed(2, 2000);
			fileName = bundle.getString("fileName");
			if (fileName != null) {
				fileNameView.setText(fileName);
			}
			recordTime = bundle.getInt("recordTime", 0);
			timeView.setText(RecordUtil.formatDuration(recordTime));
		} else {
			// Finished state: no receiver and no animations. recordTime defaults to 0 when absent.
			recordTime = bundle.getInt("recordTime");
			fileName = bundle.getString("fileName");
			fileNameView.setText(fileName);
			timeView.setText(RecordUtil.formatDuration(recordTime));
			okButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		this.stopAnimations();
		this.unregisterActionReceiver();
		super.onDestroy();
	}
	
	/**
	 * Each case reloads a fresh animation, so a later restart does not reuse one that
	 * stopAnimations cancelled.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				roundLine1Image.setVisibility(View.VISIBLE);
				voiceAnimation1 = AnimationUtils.loadAnimation(context, R.anim.action_record_voice_anim);
				roundLine1Image.setAnimation(voiceAnimation1);
				voiceAnimation1.startNow();
				break;
			case 1:
				roundLine2Image.setVisibility(View.VISIBLE);
				voiceAnimation2 = AnimationUtils.loadAnimation(context,
						R.anim.action_record_voice_anim);
				roundLine2Image.setAnimation(voiceAnimation2);
				voiceAnimation2.startNow();
				break;
			case 2:
				roundLine3Image.setVisibility(View.VISIBLE);
				voiceAnimation3 = AnimationUtils.loadAnimation(context,
						R.anim.action_record_voice_anim);
				roundLine3Image.setAnimation(voiceAnimation3);
				voiceAnimation3.startNow();
				break;
			case 3:
				rotateAnimation = AnimationUtils.loadAnimation(context,
						R.anim.action_record_rotate);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAnimation.setInterpolator(interpolator);
				roundImage.startAnimation(rotateAnimation);
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled like the home key by posting show.notification, then the host finishes
		// with the slide-out; only back is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RecordUtil.sendBroadcast("com.belmelia.plugin.record.show.notification", context);
			getActivity().finish();
			getActivity().overridePendingTransition(0,ResourceLookup.getAnim("activity_out_to_top"));			
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Returning false leaves long presses, multiple and key-up events to default handling.
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
}
