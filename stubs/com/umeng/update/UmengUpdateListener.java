/*
 * Stand-in for the Umeng update callback (see UmengUpdateAgent).
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/** code 0: an update, 1: none, 2: no Wi-Fi, 3: time out. */
	void onUpdateReturned(int code, UpdateResponse response);
}
