/*
 * Shows the .amr recordings found in a "records" folder on external storage as a three-column grid
 * and plays them with one shared MediaPlayer. A background thread builds the Record list and posts
 * it to the Handler as message 0; handleMessage fills the list the adapter reads and swaps the
 * loading and empty views. Grid taps and the play button go through play and pause, which move
 * each Record between playState 0 (stopped), 1 (playing) and 2 (paused). While playing, a Timer
 * posts message 2 with the position for the clock text. The player is released on completion and
 * in onDestroy, so play recreates it when it is null.
 */
package com.belmelia.plugin.myfileexplorer.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.myfileexplorer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音列表界面
 * 
 */
public class RecordListFragment extends BaseFragment implements Handler.Callback, OnClickListener
{
	/**
	 * The same list instance is handed to RecordAdapter, so refilling it here and calling
	 * notifyDataSetChanged is what updates the grid.
	 */
	private final List<Record> records = new ArrayList<Record>();

	/**
	 * Read by the Timer thread on every tick; it is cleared under playerLock by pause, completion
	 * and onPause to stop progress messages.
	 */
	private volatile boolean playing = false;

	private final Object playerLock = new Object();

	private TextView titleView;
	private View tabView;

	private GridView recordGrid;

	private ViewGroup emptyView;

	private LinearLayout rootLayout;

	private ImageView loadingView;

	private ImageButton playButton, shareButton;

	private LinearLayout playerLayout;

	private ProgressBar progressBar;

	private TextView playingText;
	private TextView timeText;

	/**
	 * The record the player bar acts on; onClick falls back to the first record when nothing has
	 * been chosen yet.
	 */
	private Record currentRecord;

	private MediaPlayer mediaPlayer;

	private RecordAdapter adapter;

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Bound to the looper of the thread that builds the fragment; handleMessage runs there, so
	 * background work only talks to the views through it.
	 */
	private final Handler handler = new Handler(this);

	@Override
	@SuppressLint("InflateParams")
	public View createTabView(LayoutInflater inflater)
	{
		tabView = inflater.inflate(R.layout.action_myfileexplorer_tab, null);
		titleView = (TextView)tabView.findViewById(R.id.action_bar_tab_title);
		titleView.setText(R.string.action_myfileexplorer_tab_record);
		return tabView;
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		// Read on the calling thread before the worker starts, because getString needs the
		// fragment attached.
		final String recordHead = getString(R.string.action_myfileexplorer_record_head);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Lists "amr" files under <external storage>/records, passing the record_head
				// string as the third argument.
				List<File> rawFiles = FileUtils.listImages(
					Environment.getExternalStorageDirectory().getPath() + File.separator + "records", "amr",
					recordHead);
				List<Record> originFiles = new ArrayList<RecordListFragment.Record>();
				for (File file : rawFiles)
				{
					originFiles.add(new Record(file));
				}
				// Message 0 is sent before message 4 on the same handler, so the list is already
				// filled when the EXTRA_URI lookup runs.
				handler.obtainMessage(0, originFiles).sendToTarget();
				final Activity activity = RecordListFragment.this.getActivity();
				if (activity != null)
				{
					final Intent intent = activity.getIntent();
					if (intent != null)
					{
						// An absolute path that handleMessage case 4 compares against each
						// record's file path to start playback straight away.
						String uri = intent.getStringExtra("EXTRA_URI");
						// 判断打开
						if (!TextUtils.isEmpty(uri))
						{
							handler.obtainMessage(4, uri).sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		final Activity activity = this.getActivity();
		View layout = inflater.inflate(R.layout.action_myfileexplorer_record_list, null);
		loadingView = (ImageView)layout.findViewById(R.id.action_myfileexplorer_record_loading);
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading);
		rootLayout = (LinearLayout)layout.findViewById(R.id.action_myfileexplorer_record_root);
		emptyView = (ViewGroup)layout.findViewById(R.id.action_myfileexplorer_record_list_bg);
		playerLayout = (LinearLayout)layout.findViewById(R.id.action_myfileexplorer_record_player);
		progressBar = (ProgressBar)layout.findViewById(R.id.action_my_file_record_progrees_bar);
		playButton = (ImageButton)layout.findViewById(R.id.action_my_file_record_play);
		shareButton = (ImageButton)layout.findViewById(R.id.action_my_file_record_share);
		playingText = (TextView)layout.findViewById(R.id.action_my_file_record_playing_text);
		timeText = (TextView)layout.findViewById(R.id.action_my_file_record_time_text);
		playButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		adapter = new RecordAdapter(activity, records);

		recordGrid = new GridView(activity)
		{
			{
				// Three columns; getView divides the grid width by this count to size square
				// items.
				setNumColumns(3);
				setPadding(0, 50, 0, 50);
				setGravity(Gravity.CENTER);
				setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				setBackgroundResource(R.color.list_view_divider);
				setHorizontalSpacing(25);
				setVerticalSpacing(50);
				setVerticalScrollBarEnabled(false);
				setBackgroundResource(R.color.white);
				setHorizontalScrollBarEnabled(false);
				setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				setSelector(new ColorDrawable(Color.TRANSPARENT));
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// The adapter is attached during measurement, after the grid has a width for
				// getView to use.
				this.setAdapter(adapter);
			}
		};

		recordGrid.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				playerLayout.setVisibility(View.VISIBLE);
				Record mediaRecord = records.get(position);
				// Adds the player bar's height to the bottom padding, and completion restores the
				// plain 50.
				recordGrid.setPadding(0, 50, 0, playerLayout.getHeight() + 50);
				// Picking a different record resets the old one to 0, so switching records starts
				// the new file from the beginning.
				if (currentRecord != null && !currentRecord.file.equals(mediaRecord.file))
				{
					currentRecord.playState = 0;
				}
				currentRecord = mediaRecord;
				// State 0 or 2 plays (from the start or resumed) and state 1 pauses, so a second
				// tap on the playing item toggles it.
				switch (currentRecord.playState)
				{
					case 0:
						play(currentRecord);
						break;
					case 1:
						pause(currentRecord);
						break;
					case 2:
						play(currentRecord);
						break;
					default:
						break;
				}
			}
		});
		recordGrid.setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
			{
				RecordListFragment.this.getActivity().getMenuInflater()
					.inflate(R.menu.context_action_myfileexplorer_delete_record, menu);
			}
		});
		mediaPlayer = new MediaPlayer();

		rootLayout.addView(recordGrid);
		loadingView.startAnimation(animation);
		return layout;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// position is the grid index of the long-pressed item, which matches the index in records.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();
		int id = item.getItemId();
		if (R.id.menu_action_myfileexplorer_delete_record == id)
		{
			int position = menuInfo.position;
			// Deletes the file on disk first, then drops the entry so the grid no longer shows it.
			FileUtils.deleteFile(records.get(position).file);
			records.remove(position);
			adapter.notifyDataSetChanged();
		}
		else if (R.id.menu_action_myfileexplorer_delete_record_cancle == id)
		{
			// The cancel item is not handled here and the menu just closes.
			return false;
		}
		// Deleting the last record brings the empty view back.
		if (records.isEmpty())
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				records.clear();
				// Replaces the list wholesale, so a repeated load never duplicates entries.
				records.addAll(((List<Record>)msg.obj));
				loadingView.clearAnimation();
				if (records.isEmpty())
				{
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyView.setVisibility(View.GONE);
				}
				loadingView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// The position is in milliseconds: 75000 gives 75000/60000 = 1 minute and
				// 75000/1000 % 60 = 15 seconds, shown as "01:15".
				long current = Long.parseLong(msg.obj.toString());
				playingText.setText(String.format("%02d:%02d", (current / 60000) % 60, (current / 1000) % 60));
				break;
			case 4:
				String absolutePath = (String)msg.obj;
				// Exact absolute-path match only; a path not in the list is ignored.
				for (Record file : adapter.records)
				{
					if (file.file.getAbsolutePath().equals(absolutePath))
					{
						playerLayout.setVisibility(View.VISIBLE);
						currentRecord = file;
						play(file);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// With nothing selected, the buttons act on the first record, and do nothing when the list
		// is empty.
		if (currentRecord == null)
		{
			if (records == null || records.size() <= 0)
			{
				return;
			}
			currentRecord = records.get(0);
		}
		if (id == R.id.action_my_file_record_play)
		{
			// States 0 and 2 both go to play, which starts fresh or resumes.
			if (currentRecord.playState != 1)
			{
				play(currentRecord);
			}
			else
			{
				pause(currentRecord);
			}
		}
		else if (id == R.id.action_my_file_record_share)
		{
			share(currentRecord.file, getActivity());
		}
	}

	public void share(final File file, Context context)
	{
		if (file == null || !file.exists())
		{
			Toast.makeText(context, R.string.action_myfileexplorer_file_no_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends the file as an audio stream through the system chooser, with the same title used
		// for subject, text and chooser.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.action_myfileexplorer_share_record_title));
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.action_myfileexplorer_share_record_title));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_myfileexplorer_share_record_title)));
	}

	private void play(final Record record)
	{
		// Completion releases the player and sets it to null, so a new one is made for the next
		// play.
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
		}
		if (mediaPlayer.isPlaying())
		{
			records.get(0).playState = 0;
			adapter.notifyDataSetChanged();
		}
		// State 0 loads the file and starts from the start; state 2 resumes the paused player
		// without reloading.
		if (record.playState == 0)
		{
			try
			{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(record.file.getAbsolutePath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				record.playState = 1;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// Returns before any timer or UI change, so a file that fails to load leaves its
				// state at 0.
				return;
			}
		}
		else if (record.playState == 2)
		{
			mediaPlayer.start();
		}
		synchronized (playerLock)
		{
			playing = true;
		}
		progressBar.setMax(mediaPlayer.getDuration());
		// Cancels the previous timer so only one task posts progress.
		if (timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				if (playing)
				{
					Message msg = handler.obtainMessage();
					try
					{
						MediaPlayer player = mediaPlayer;
						if (player != null && player.isPlaying())
						{
							int current = player.getCurrentPosition();
							progressBar.setProgress(current);
							msg.what = 2;
							msg.obj = current;
							handler.sendMessage(msg);
						}
						else
						{
							msg.what = 2;
							msg.obj = 0;
							handler.sendMessage(msg);
						}
					}
					catch (IllegalStateException ex)
					{
						ex.printStackTrace();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		};
		// Runs immediately and then every 10 ms until the timer is cancelled in pause, onPause or
		// the next play.
		timer.schedule(timerTask, 0, 10);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				synchronized (playerLock)
				{
					// Releases the player, resets this record to 0 and hides the player bar, so
					// the next tap starts from scratch.
					mediaPlayer.release();
					mediaPlayer = null;
					record.playState = 0;
					playing = false;
					playButton.setBackgroundResource(R.drawable.action_my_file_record_play_icon);
					playerLayout.setVisibility(View.GONE);
					recordGrid.setPadding(0, 50, 0, 50);
					adapter.notifyDataSetChanged();
				}
			}
		});
		record.playState = 1;
		playButton.setBackgroundResource(R.drawable.action_my_file_record_playing_icon);
		// Shows the total length estimated when the Record was built, in the same mm:ss form as
		// the clock.
		timeText.setText(String.format("%02d:%02d", (record.duration / 60000) % 60, (record.duration / 1000) % 60));
		adapter.notifyDataSetChanged();
	}

	private void pause(Record record)
	{
		// Pausing is ignored when the playing flag is clear and the player is not playing, so it
		// does nothing once a completion has cleared it.
		if (!playing && (mediaPlayer == null || !mediaPlayer.isPlaying()))
		{
			return;
		}
		// Only a playing player is paused; otherwise the method just refreshes the grid.
		if (mediaPlayer.isPlaying())
		{
			synchronized (playerLock)
			{
				record.playState = 2;
				int current = 0;
				try
				{
					// The position is read before pause so the progress bar and clock can show
					// where playback stopped.
					current = mediaPlayer.getCurrentPosition();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();

				}
				if (timer != null)
				{
					timer.cancel();
					timer = null;
					playing = false;
				}
				mediaPlayer.pause();
				playButton.setBackgroundResource(R.drawable.action_my_file_record_play_icon);
				progressBar.setProgress(current);
				playingText.setText(String.format("%02d:%02d", (current / 60000) % 60, (current / 1000) % 60));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private final class RecordAdapter extends BaseAdapter
	{

		private final List<Record> records;

		public RecordAdapter(final Context context, final List<Record> files)
		{
			this.records = files;
		}

		@Override
		public int getCount()
		{
			return records.size();
		}

		@Override
		public Object getItem(int position)
		{
			return records.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				// Square items: a 900-pixel-wide grid gives 900 / 3 - 50 = 250 pixels; before
				// layout, when the width is 0, the result is not positive and MATCH_PARENT is
				// used.
				int itemWidth = recordGrid.getWidth() / recordGrid.getNumColumns() - 50;
				if (itemWidth <= 0)
				{
					itemWidth = AbsListView.LayoutParams.MATCH_PARENT;
				}
				convertView = View.inflate(parent.getContext(), R.layout.action_myfileexplorer_record_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
				holder = new ViewHolder(convertView);
			}
			else
			{
				// Recycled views carry their holder as the tag set in the ViewHolder constructor.
				holder = (ViewHolder)convertView.getTag();
			}
			final Record record = (Record)getItem(position);
			// Only state 1 shows the playing icon; stopped and paused both show the play icon.
			switch (record.playState)
			{
				case 0:
				case 2:
					holder.icon.setImageResource(R.drawable.action_my_file_record_play_icon);
					break;
				case 1:
					holder.icon.setImageResource(R.drawable.action_my_file_record_playing_icon);
					break;
				default:
					holder.icon.setImageResource(R.drawable.action_my_file_record_play_icon);
					break;
			}

			// Drops the last four characters, the ".amr" extension, so "memo.amr" shows as "memo".
			holder.nameText.setText(record.file.getName().subSequence(0, record.file.getName().length() - 4));
			// The value is in milliseconds and only minutes and seconds are shown, without an
			// hour part.
			holder.durationText.setText(String.format("%02d:%02d", (record.duration / 60000) % 60, (record.duration / 1000) % 60));
			return convertView;
		}
	}

	private static final class ViewHolder
	{
		private final ImageView icon;

		private final TextView durationText;

		private final TextView nameText;

		public ViewHolder(View convertView)
		{
			// Stores itself as the view's tag, which getView reads back for recycled views.
			convertView.setTag(this);
			icon = (ImageView)convertView.findViewById(R.id.action_myfileexplorer_record_img);
			nameText = (TextView)convertView.findViewById(R.id.action_myfileexplorer_record_label);
			durationText = (TextView)convertView.findViewById(R.id.action_myfileexplorer_record_duration);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		synchronized (playerLock)
		{
			// Stops the timer thread from posting progress while the fragment is paused.
			playing = false;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public static final class Record
	{
		private File file;

		private long duration;

		/**
		 * 0 stopped, 1 playing, 2 paused; drives both the playback path and the item icon.
		 */
		private int playState;

		public Record(final File file)
		{
			this.file = file;
			try
			{
				// Estimated once when the record is built; if reading the file fails, the length
				// is 0 and shows as "00:00".
				this.duration = FileUtils.estimateDuration(file);
			}
			catch (IOException ex)
			{
				this.duration = 0;
			}
			this.playState = 0;
		}
	}
}
