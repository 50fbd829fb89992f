/*
 * Gesture listener that can also run a given action type directly with a supplied setting,
 * returning a success flag.
 */
package com.dalrivo.framework.input;

import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureListener;

public interface SettingDispatcher extends GestureListener {
	boolean dispatchSetting(Gesture gesture, Class<?> actionType, ActionSetting setting);
}
