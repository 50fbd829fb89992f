/*
 * Stand-in for the Umeng update answer (see UmengUpdateAgent): the newer version the replacement
 * web server reports.
 */
package com.umeng.update;

public class UpdateResponse {

	final String versionName;
	final String url;

	UpdateResponse(String versionName, String url) {
		this.versionName = versionName;
		this.url = url;
	}
}
