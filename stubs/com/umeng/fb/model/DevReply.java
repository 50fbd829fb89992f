/*
 * Stand-in for a Umeng feedback reply written by the developer (see FeedbackAgent).
 */
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {

	public DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
