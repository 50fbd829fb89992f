package com.dalrivo.platform;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * A phone's activity manager, which reports the memory of each running process and keeps every
 * package it is asked to stop; Robolectric's reports none and keeps the last.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {

	/** The memory each process holds, in kB, by pid. */
	static final Map<Integer, Integer> memory = new HashMap<Integer, Integer>();
	static final List<String> stopped = new ArrayList<String>();

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			infos[i].otherPss = memory.getOrDefault(pids[i], 0);
		}
		return infos;
	}

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		stopped.add(packageName);
	}
}
