/*
 * Gesture dispatcher whose only behavior listener is a BehaviorAnalyzer added at construction.
 */
package com.dalrivo.framework.input;

import com.dalrivo.framework.analysis.BehaviorAnalyzer;

public class DefaultDispatcher extends GestureDispatcher {

	public DefaultDispatcher() {
		addAnalysis(new BehaviorAnalyzer());
	}

}
