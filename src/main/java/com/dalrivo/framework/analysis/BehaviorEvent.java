/*
 * Carries an action as the event source, along with the context and the input gesture it responded
 * to. Listeners cast getSource() back to Action.
 */
package com.dalrivo.framework.analysis;

import android.content.Context;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.recognition.Gesture;

import java.util.EventObject;

/**
 * 分析事件对象
 */
public class BehaviorEvent extends EventObject {
	private static final long serialVersionUID = -1903053338048636639L;
	
	/** 当前环境 */
	private final Context context;
	/** 响应的输入手势 */
	private final Gesture gesture;

	public BehaviorEvent(Context context, Action<?> source, Gesture gesture) {
		super(source);
		
		this.context = context;
		this.gesture = gesture;
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * 获取当前行为响应的输入手势
	 */
	public Gesture getGesture() {
		return gesture;
	}
	
}
