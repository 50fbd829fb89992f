/*
 * Reports each received behavior event as an analytics event on a low-priority background thread.
 * For the source action it sends the action name plus the string values of the setting's persisted
 * non-id fields. It reflects over each setting class once and caches the field list.
 */
package com.dalrivo.framework.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.j256.ormlite.field.DatabaseField;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionSetting;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行为分析器类
 */
public class BehaviorAnalyzer implements BehaviorListener {
	
	private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<Class<?>, List<Field>>();
	
	public BehaviorAnalyzer() {
		// The thread field's initializer runs before this body, so the thread exists here. It must
		// be started before getLooper can hand its looper to the handler.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		
		handler = new Handler(thread.getLooper());
	}

	/** 执行线程 */
	private final HandlerThread thread = new HandlerThread("BehaviorAnalyzer");
	/** 执行器 */
	private final Handler handler;
	
	@Override
	public void onBehavior(final BehaviorEvent event) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				final Context context = event.getContext();
				// The event source must be an Action, otherwise this cast throws on the background
				// thread.
				final ActionSetting setting = ((Action<?>) event.getSource()).getSetting();
				final Class<?> settingClass = setting.getClass();
				if (!fieldCache.containsKey(settingClass)) {
					List<Field> actionFields = new ArrayList<Field>();
					for (Field f : settingClass.getDeclaredFields()) {
						f.setAccessible(true);
						DatabaseField dbField = f.getAnnotation(DatabaseField.class);
						// Only fields declared on the setting class itself are considered, not
						// inherited ones.
						if (dbField != null && !dbField.id()) {
							actionFields.add(f);
						}
					}
					
					fieldCache.put(settingClass, actionFields);
				}
				
				final List<Field> fields = fieldCache.get(settingClass);
				final Map<String, String> params = new HashMap<String, String>();
				for (Field f : fields) {
					try {
						// String.valueOf turns a null field into "null". A field that cannot be
						// read is left out of the parameters.
						params.put(f.getName(), String.valueOf(f.get(setting)));
					} catch (Throwable t) {
					}
				}
				
				MobclickAgent.onEvent(context, ((Action<?>) event.getSource()).getName(), params);
			}
		});
	}
	
}
