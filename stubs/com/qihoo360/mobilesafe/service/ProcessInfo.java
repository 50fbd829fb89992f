/*
 * Stand-in for the process record of the process-clear library that ProcessClear was taken from,
 * which can't be had here: what ProcessClear gathers about one running package, and whether it is
 * to be ended.
 */
package com.qihoo360.mobilesafe.service;

public class ProcessInfo {

	public String packageName;
	/** The filter's verdict: 0 none, 1 never touched, 2 this app, 3 launcher or wallpaper, 4 greylist. */
	public int flag;
	/** The user's decision for the package, -1 when there is none: 0 keeps it, any other ends it. */
	public int userSelection = -1;
	public int importance;
	public String[] services;
	public int[] pids;
	/** The memory the package's processes hold, in kB. */
	public long useMemory;
	public int uid;

	private boolean selected;

	/** A user's decision wins; else the packages with no filter rule or on the greylist are ended. */
	public void initSelected() {
		selected = userSelection != -1 ? userSelection != 0 : flag == 0 || flag == 4;
	}

	public boolean shouldSelect() {
		return selected;
	}

	@Override
	public String toString() {
		return packageName + " flag=" + flag + " selected=" + selected + " memory=" + useMemory;
	}
}
