/*
 * Stand-in for the Umeng feedback SDK (a feedback service, not rebuilt): the conversation and
 * the user's contact details live in this process only, as no feedback server can be reached.
 * startFeedbackActivity opens the app's own conversation screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static final Conversation DEFAULT_CONVERSATION = new Conversation();
	private static UserInfo userInfo;

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Nothing to fetch: no developer replies can arrive. */
	public void sync() {
	}

	public Conversation getDefaultConversation() {
		return DEFAULT_CONVERSATION;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent().setClassName(context, "com.dalrivo.platform.FeedbackActivity");
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
