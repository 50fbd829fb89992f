/*
 * Callback interface that receives BehaviorEvent objects about actions.
 */
package com.dalrivo.framework.analysis;

/**
 * 用于监听并分析用户行为的监听程序
 */
public interface BehaviorListener {
	
	public void onBehavior(BehaviorEvent event);
	
}
