/*
 * Stand-in for the Umeng feedback conversation (see FeedbackAgent): replies are kept in memory,
 * and a sync reports the user replies not reported before.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private final List<Reply> replies = new ArrayList<Reply>();
	private int sent;

	public void addUserReply(String content) {
		replies.add(new Reply(content, new Date()));
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void sync(SyncListener listener) {
		List<Reply> newReplies = new ArrayList<Reply>(replies.subList(sent, replies.size()));
		sent = replies.size();
		listener.onSendUserReply(newReplies);
		listener.onReceiveDevReply(Collections.<DevReply>emptyList());
	}
}
