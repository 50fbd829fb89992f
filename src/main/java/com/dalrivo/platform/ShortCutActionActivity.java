/*
 * Activity that runs one gesture-bound action and finishes inside onCreate, showing nothing of its
 * own. It reads the action class name, the gesture signature and a source tag from the intent. It
 * then resolves the action and its stored setting and hands a synthetic gesture to the input
 * dispatcher. Finally it vibrates and logs an analytics event.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.SettingDispatcher;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortCutActionActivity extends AbstractActivity {
	/**
	 * Vibrates for 30 ms, and only when the global vibrator switch is on.
	 */
	private static void vibrate3(Context cx) {
		if (!SmartKey.isVibratorSwitchOn()) return;
		final Vibrator vibrator = (Vibrator) cx.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(30);	
	}
	
	public void performActionGesture(String action, String gestureSign, String from) {
	     SettingDispatcher dispatcher = SmartKey.getInstance().getInputHandler();
	     Class<? extends ActionSetting> settingClz = null;
	     Class<? extends AbstractAction> actionClz = null;
	     
	     // Any failure here ends the method silently with nothing dispatched, including a null
	     // action name that makes Class.forName throw.
	     try {
	    	 actionClz = (Class<? extends AbstractAction>) Class.forName(action);	    	 
	    	 settingClz = AbstractAction.getActionSettingClass(action);	    		    	
	     } catch (Exception ex) {
	    	//非法的action
	    	 return;
	     }
	     
	     RepositoryFactory f = (RepositoryFactory) SmartKey.getInstance().getApplicationContext();
         Repository<ActionEntity> r = f.getRepository(ActionEntity.class);
         Map<String, Object> conditions = new HashMap<String, Object>();
         conditions.put("name", action);
         List<ActionEntity> actions =  r.queryByFields(conditions);
         if (actions == null || actions.isEmpty()) {
        	//非法的action
        	 return;
         }
         
		 // Only the first entity whose name equals the action is used, and its id forms the
		 // setting key.
		 String settingId = actions.get(0).getId();
		 
		 // The key is the gesture signature, a colon and the entity id, so gesture L with entity
		 // id 7 gives L:7; if no setting is stored under that key, nothing is dispatched.
		 ActionSetting as = (ActionSetting) SmartKey.getInstance().getSettingStore(settingClz).getById(gestureSign + ":" + settingId);
		 if (as == null) {
			 return;
		 }
		 
		 // Both time arguments get the same current uptime value.
		 dispatcher.dispatchSetting(new VirtualGesture(gestureSign,SystemClock.uptimeMillis(),SystemClock.uptimeMillis()), actionClz, as);
	     
		 vibrate3(this);
    	 Map<String, String> stat = new HashMap<String, String>();
         stat.put("gesture", gestureSign);
         stat.put("action", action);
         // The start_action tag becomes the analytics event id, with the gesture and the action as
         // its attributes.
         MobclickAgent.onEvent(this, from, stat);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		String action = i.getStringExtra("action_entity");
		String sing = i.getStringExtra("gesture_signature");
		String from = i.getStringExtra("start_action");
		performActionGesture(action, sing,from);
		finish();
	}
}
