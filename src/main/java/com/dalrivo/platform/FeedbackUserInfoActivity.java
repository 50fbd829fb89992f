/*
 * Collects a contact string and a feedback message and submits them through the feedback library.
 * A tap on the submit button posts an empty message to a handler bound to this activity, so the
 * submit logic in handleMessage runs on the thread that created the activity. onCreate must run
 * first, because it fills the prefs, the two inputs, the feedback agent and its default
 * conversation, and handleMessage reads all of them. On a non-empty message the user info and the
 * reply are pushed, the library's own feedback screen opens, and this screen closes.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrivo.platform.AbstractActivity.ActionBarHomeAndUpListener;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackUserInfoActivity extends AbstractActivity implements Callback ,Conversation.SyncListener,ActionBarHomeAndUpListener{
    /**
     * Static so that repeated empty submits reuse one toast and only change its text instead of
     * queueing new toasts; it is built from the application context.
     */
    private static Toast toast;
	private EditText contactInput;
	private EditText feedbackInput;
	private Button submitButton;
	private Conversation conversation;
	private SharedPreferences prefs;
	private FeedbackAgent feedbackAgent;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; the activity
	 * itself is the callback.
	 */
	private Handler handler = new Handler(this);
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
	    super.finish();
	    // Replaces the default close transition with a slide-out to the right; it follows
	    // super.finish() so that it applies to this exit.
	    overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Starts from the stored user info and contact map when they exist and creates empty ones
		// otherwise, so the new entry is merged into any existing contacts.
		UserInfo info = feedbackAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}

		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}

		// The contact text is saved to local prefs before the message check, so it is kept even
		// when the submit is rejected for an empty message.
		String userInfo = contactInput.getEditableText().toString();
		if (userInfo.length() > 0) {
		    prefs.edit().putString("user_info", userInfo).commit();
		}

		String feedback = feedbackInput.getEditableText().toString();
		// An empty message stops here: nothing is sent, the screen stays open and false is
		// returned.
		if (feedback.length() < 1) {
			if (toast == null) {
				toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			}
			toast.setText(R.string.activity_feedback_user_info_err);
			toast.show();
			return false;
		}

		// Reached only with a non-empty message; an empty contact is still stored, as an empty
		// string.
		contact.put("user_info", userInfo);

		info.setContact(contact);
		feedbackAgent.setUserInfo(info);
		conversation.addUserReply(feedback);
		// The sync reports back through the two listener methods at the end of the class, and both
		// do nothing.
		conversation.sync(this);

		// Opens the library's feedback screen from a fresh agent, then closes this form.
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();

		finish();
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.platform.AbstractActivity.ActionBarHomeAndUpListener#onActionBarHomeAndUpClick(android.view.View)
	 */
	@Override
	public void onActionBarHomeAndUpClick(View item) {
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_feedback_user_info);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		
		prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		contactInput = (EditText) findViewById(R.id.activity_feedback_user_info_contact);
		feedbackInput = (EditText) findViewById(R.id.activity_feedback_user_info_feed_msg);
		submitButton = (Button) findViewById(R.id.activity_feedback_user_info_define);
		
		feedbackAgent = new FeedbackAgent(this);
		// Starts a sync before taking the default conversation that later submits append to.
		feedbackAgent.sync();
		conversation = feedbackAgent.getDefaultConversation();
		
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage());
			}
		});
		
		setHomeAndUpListener(this);
	}

	/* (non-Javadoc)
	 * @see com.umeng.fb.model.Conversation.SyncListener#onReceiveDevReply(java.util.List)
	 */
	@Override
	public void onReceiveDevReply(List<DevReply> reply) {
	}

	/* (non-Javadoc)
	 * @see com.umeng.fb.model.Conversation.SyncListener#onSendUserReply(java.util.List)
	 */
	@Override
	public void onSendUserReply(List<Reply> reply) {
	}
}
