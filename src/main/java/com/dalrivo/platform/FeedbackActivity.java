/*
 * Shows the default feedback conversation in a list and lets the user send replies to it. A send
 * click posts a message to a handler bound to this activity. handleMessage appends the typed text
 * and then a fixed auto-reply to the conversation, syncing after each, and both sync callbacks
 * refresh the list. The adapter reads the live reply list on every call. It puts developer replies
 * and the auto-reply on the remote side and shows a timestamp when more than a minute has passed
 * since the previous reply.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class FeedbackActivity extends AbstractActivity implements Handler.Callback,
		View.OnClickListener, AbstractActivity.ActionBarHomeAndUpListener,
		Conversation.SyncListener {

	private Button sendButton;
	private ListView historyList;
	private EditText replyInput;
	private ReplyAdapter replyAdapter;
	/**
	 * Created along with the activity on the main thread with this activity as callback, so
	 * handleMessage runs on the main thread.
	 */
	private final Handler handler = new Handler(this);

	private FeedbackAgent feedbackAgent;
	private Conversation conversation;

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	/**
	 * Returns false and changes nothing when the input is empty. Otherwise it clears the input,
	 * adds and syncs the user's text, pauses 500 ms, then adds and syncs the auto-reply text.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		String AUTO_REPLY = getString(R.string.activity_feedback_auto_reply);

		if (feedbackAgent.getUserInfo() == null) {
			new UserInfo();
		}

		String replyContent = replyInput.getText().toString();
		if (replyContent == null || replyContent.equals("")) {
			return false;
		}
		// clear current text
		replyInput.getEditableText().clear();

		// 1. add user reply into list
		conversation.addUserReply(replyContent);
		// 2. sync the reply to server
		conversation.sync(this);

		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		conversation.addUserReply(AUTO_REPLY);
		// 3. sync auto reply to server
		conversation.sync(this);

		return true;
	}

	@Override
	public void onActionBarHomeAndUpClick(View view) {
		this.finish();
	}

	/**
	 * A click only queues a message; the send work happens in handleMessage.
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (R.id.activity_feedback_button_send == id) {
			this.handler.sendMessage(this.handler.obtainMessage());
		}

	}

	/**
	 * The agent and conversation must be set before the adapter is attached, because the adapter
	 * reads activity.conversation for every count and row.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_feedback_conversation);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);

		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
		conversation = feedbackAgent.getDefaultConversation();

		replyAdapter = new ReplyAdapter(this);
		sendButton = (Button) findViewById(R.id.activity_feedback_button_send);
		sendButton.setOnClickListener(this);
		historyList = (ListView) findViewById(R.id.activity_feedback_conversation_history);
		replyInput = (EditText) findViewById(R.id.activity_feedback_reply);
		historyList.setAdapter(replyAdapter);
		super.setHomeAndUpListener(this);
	}

	/**
	 * Both sync callbacks only make the adapter re-read the conversation's reply list.
	 */
	@Override
	public void onReceiveDevReply(List<DevReply> replyArray) {
		replyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSendUserReply(List<Reply> newReplyArray) {
		replyAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps no copy of the replies. Each method reads the current reply list, so rows follow the
	 * conversation after each notifyDataSetChanged. The auto-reply string is read once so the
	 * auto-reply can be told apart from user text.
	 */
	private static final class ReplyAdapter extends BaseAdapter {

		private final FeedbackActivity activity;
		final LayoutInflater inflater;
		final String autoReplyText;

		public ReplyAdapter(FeedbackActivity activity) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.autoReplyText = activity.getString(R.string.activity_feedback_auto_reply);
		}

		@Override
		public int getCount() {
			List<Reply> localReplyList = this.activity.conversation.getReplyList();
			if (localReplyList == null) return 0;
			return localReplyList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.activity.conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyViewHolder replyViewHolder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.activity_feedback_conversation_item, null);
				replyViewHolder = new ReplyViewHolder(convertView);
			} else {
				replyViewHolder = (ReplyViewHolder) convertView.getTag();
			}
			Reply reply = this.activity.conversation.getReplyList().get(position);
			// The date shows on the first row and on any row more than 60,000 ms after the
			// previous one. For example, replies 90 s apart show the second row's date, while
			// exactly 60 s apart keeps it hidden.
			int v = View.GONE;
			if (position > 0) {
				final Reply r = this.activity.conversation.getReplyList().get(position - 1);
				final long pre = r.getDatetime().getTime();
				final long cur = reply.getDatetime().getTime();
				if ((cur - pre) > (long) 60 * 1000) v = View.VISIBLE;
			} else if (position == 0) {
				v = View.VISIBLE;
			}
			final String replyContent = reply.getContent();
			// Developer replies and any reply whose text equals the auto-reply go on the remote
			// side. Both views are set every time because a recycled row may still hold the other
			// layout.
			if (reply instanceof DevReply || replyContent.equals(this.autoReplyText)) {
				replyViewHolder.remoteContentView.setText(replyContent);
				replyViewHolder.remoteContentView.setVisibility(View.VISIBLE);
				replyViewHolder.localContentView.setVisibility(View.GONE);
			} else {
				replyViewHolder.localContentView.setText(replyContent);
				replyViewHolder.localContentView.setVisibility(View.VISIBLE);
				replyViewHolder.remoteContentView.setVisibility(View.GONE);
			}
			replyViewHolder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			replyViewHolder.dateView.setVisibility(v);
			return convertView;
		}
	}

	/**
	 * Looks up the three text views once per inflated row and stores itself as the row's tag,
	 * which getView reads back when a row is recycled.
	 */
	private static final class ReplyViewHolder {

		final TextView dateView;
		final TextView remoteContentView;
		final TextView localContentView;

		public ReplyViewHolder(View convertView) {
			this.dateView = (TextView) convertView.findViewById(R.id.activity_feedback_conversation_date);
			this.remoteContentView = (TextView) convertView.findViewById(R.id.activity_feedback_conversation_content_remote);
			this.localContentView = (TextView) convertView.findViewById(R.id.activity_feedback_conversation_content_local);
			convertView.setTag(this);
		}

	}

}
