/*
 * Lets the user attach up to four actions to a notification and turns that feature on or off.
 * onCreateView binds four fixed slots plus a grid and a switch, then fills the slots through
 * refreshActionSlots, which queries NotificationSetting records under parentKey. onResume rebuilds
 * the grid from stored ActionEntity rows, filtered and sorted by plugin priority. A grid tap opens
 * ActionSettingActivity with request code 2, and onActivityResult saves a new setting and
 * refreshes the slots. Tapping a filled slot animates it away, deletes its record and rebuilds the
 * slots. The static fields are shared by every instance, and parentKey is set by the first slot
 * load, which onCreateView performs before any result can arrive.
 */
package com.dalrivo.platform.actiontab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.notification.NotificationAction;
import com.belmelia.plugin.notification.NotificationHelper;
import com.belmelia.plugin.notification.NotificationHelper.NotificationItem;
import com.belmelia.plugin.notification.NotificationSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.HiddenAction;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.plugin.PluginPriorityRegistry;
import com.dalrivo.platform.ActionSettingActivity;
import com.dalrivo.platform.HomeActivity;
import com.dalrivo.platform.R;
import com.dalrivo.platform.widget.SwitchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotificationTabFragment extends ActionTabFragment {
	public GridView actionGrid;
	
	/**
	 * Static counter shared by all adapters; each playShake call advances it, so labels shaken one
	 * after another cycle through five different angles.
	 */
	private static int shakeIndex = 0;
	
	/**
	 * Holds the switch state read from SmartKey when the view is created.
	 */
	private boolean enabled;
	private TextView titleView;
	private ImageView markerView;
	private View tabView;
	private LinearLayout clickLayoutOne, clickLayoutTwo, clickLayoutThree, clickLayoutFour;
	private LinearLayout animLayoutOne, animLayoutTwo, animLayoutThree, animLayoutFour;
	private ImageView iconOne, iconTwo, iconThree, iconFour;
	private TextView labelOne, labelTwo, labelThree, labelFour;
	private SwitchView enableSwitch;
	private FrameLayout normalLayout;
	/**
	 * Replaced with a new adapter on every onResume; clearItemChecks and the end of a shake both
	 * call notifyDataSetChanged on it, so it must already be set when they run.
	 */
	private static ActionGridAdapter gridAdapter;
	
	/**
	 * Static, so every instance shares it; loadNotificationSettings replaces it with the query
	 * result, and the grid click reads its size to enforce the four-slot limit.
	 */
	private static List<NotificationSetting> notificationSettings=new ArrayList<>();
	/**
	 * Built as "N:" plus the notification action entity's id; onActivityResult stores it as the
	 * new setting's parent, so a slot load must have run first.
	 */
	private static String parentKey; 
	/**
	 * Screen density captured in onCreateView and used to place the rotation pivot in playShake.
	 */
	static float density;
	
	/**
	 * Attached to empty slots; a tap marks every grid item checked, so every visible grid label
	 * shakes once.
	 */
	private View.OnClickListener addClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			clearItemChecks();
		}
	};
	
	//删除数据库存储图标的记录
	private void deleteNotificationSetting(NotificationItem item){  
		NotificationSetting setting=item.getSetting();
		notificationRepository.delete(setting);
	}
		
	
	/**
	 * Passing true hides normalLayout (GONE) and false shows it; it is called with the switch
	 * state, so the layout is visible only while the switch is off.
	 */
	private void setNormalLayoutVisible(boolean visible) {
		if (visible) {
			normalLayout.setVisibility(View.GONE);
		} else {
			normalLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Assigned in loadNotificationSettings; deleteNotificationSetting depends on it, which holds
	 * because delete listeners exist only on slots built after a load.
	 */
	private com.dalrivo.framework.contract.Repository<NotificationSetting> notificationRepository;
	/**
	 * Reloads settings, pads them to four entries and binds each slot in order. With isScanOnly
	 * false, only the slot at index size-1 plays the show animation: with three settings, the
	 * third slot animates.
	 */
	private void refreshActionSlots(boolean isScanOnly){ 
		//按钮被删除了，数据库对应记录就要删除，否则下次还是会被加载出来。
		loadNotificationSettings();
		
		// 将想要绑定的数据放在一个新的列表中
		final List<NotificationItem> list = new ArrayList<NotificationItem>();
		// Slot order follows the order the repository returns the settings in.
		for (NotificationSetting settings : notificationSettings) {
			list.add(new NotificationItem(settings, getActivity()));
		}
		// 想要绑定的数据列表长度
		final int size = list.size();
		// 判断是否有必要再添加null使列表长度为4
		if (size < 4) {
			// Padding with nulls keeps list.get(0) through get(3) in range: zero settings gives
			// four empty slots. With more than four settings, only the first four are shown.
			int caches = 4 - size;
			for (int i = 0; i < caches; i++) {
				list.add(null);
			}
		}
		final NotificationItem first = list.get(0);
		// A filled slot shows its icon and title, and a tap on it removes that setting.
		if (first != null) {
			iconOne.setImageBitmap(first.getIcon());
			labelOne.setVisibility(View.VISIBLE);
			labelOne.setText(first.getTitle());
			if (size == 1 && !isScanOnly) {
				AnimationSet as5 = createShowAnimation();
				animLayoutOne.startAnimation(as5);
			}
			clickLayoutOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion and rebuild wait for onAnimationEnd, so they happen after the 500
					// ms hide animation; the rebuild passes true so no show animation replays.
					AnimationSet as5 = createHideAnimation();
					animLayoutOne.startAnimation(as5);
					as5.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Removes from this call's local list only; the refresh that follows
							// builds a fresh list from the repository.
							list.remove(first);
							deleteNotificationSetting(first);
							refreshActionSlots(true);
						}
					});
				}
			});
		} else {
			// Empty slot: placeholder icon, hidden label, and a tap that shakes the grid labels.
			clickLayoutOne.setOnClickListener(addClickListener);
			iconOne.setImageResource(R.drawable.ic_action_none);
			labelOne.setVisibility(View.GONE);
		}

		// The second slot follows the same pattern as the first, animating on show only when
		// exactly two settings exist.
		final NotificationItem second = list.get(1);
		if (second != null) {
			iconTwo.setImageBitmap(second.getIcon());
			labelTwo.setVisibility(View.VISIBLE);
			labelTwo.setText(second.getTitle());
			if (size == 2 && !isScanOnly) {
				AnimationSet as4 = createShowAnimation();
				animLayoutTwo.startAnimation(as4);
			}
			clickLayoutTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationSet as4 = createHideAnimation();
					animLayoutTwo.startAnimation(as4);
					as4.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							list.remove(second);
							deleteNotificationSetting(second);
							refreshActionSlots(true);
						}
					});
				}
			});
		} else {
			clickLayoutTwo.setOnClickListener(addClickListener);
			iconTwo.setImageResource(R.drawable.ic_action_none);
			labelTwo.setVisibility(View.GONE);
		}

		// The third slot follows the same pattern, animating on show only when exactly three
		// settings exist.
		final NotificationItem third = list.get(2);
		if (third != null) {
			iconThree.setImageBitmap(third.getIcon());
			labelThree.setVisibility(View.VISIBLE);
			labelThree.setText(third.getTitle());
			if (size == 3 && !isScanOnly) {
				AnimationSet as3 = createShowAnimation();
				animLayoutThree.startAnimation(as3);
			}
			clickLayoutThree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationSet as3 = createHideAnimation();
					animLayoutThree.startAnimation(as3);
					as3.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							list.remove(third);
							deleteNotificationSetting(third);
							refreshActionSlots(true);
						}
					});
				}
			});
		} else {
			clickLayoutThree.setOnClickListener(addClickListener);
			iconThree.setImageResource(R.drawable.ic_action_none);
			labelThree.setVisibility(View.GONE);
		}
		
		// The fourth slot follows the same pattern, animating on show only when all four slots are
		// filled.
		final NotificationItem fourth = list.get(3);
		if (fourth != null) {
			iconFour.setImageBitmap(fourth.getIcon());
			labelFour.setVisibility(View.VISIBLE);
			labelFour.setText(fourth.getTitle());
			if (size == 4 && !isScanOnly) {
				AnimationSet as2 = createShowAnimation();
				animLayoutFour.startAnimation(as2);
			}
			clickLayoutFour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationSet as2 = createHideAnimation();
					animLayoutFour.startAnimation(as2);
					as2.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							list.remove(fourth);
							deleteNotificationSetting(fourth);
							refreshActionSlots(true);
						}
					});
				}
			});
		} else {
			clickLayoutFour.setOnClickListener(addClickListener);
			iconFour.setImageResource(R.drawable.ic_action_none);
			labelFour.setVisibility(View.GONE);
		}
		// Runs after every rebuild, including the ones after a deletion, passing the SmartKey
		// service component and this fragment's class.
		SmartKey.getInstance().startServiceWithOriginal(SmartKey.getServiceComponent(), getClass());
	}
	
	/**
	 * Stores itself as the root view's tag so getView can reuse it when a view is recycled.
	 */
	private static final class ActionViewHolder {
		private final TextView label;

		public ActionViewHolder(View root) {
			root.setTag(this);

			this.label = (TextView) root.findViewById(R.id.activity_notification_setting_item_label);
		}
	}

	/**
	 * titleResId holds the descriptor's label resource, or 0 when no descriptor exists.
	 * With 0, the grid shows the empty string resource.
	 */
	private static final class ActionItem {
		/**
		 * Marks an item whose label shakes on the next getView; the end of a shake resets every
		 * item to false.
		 */
		private boolean checked = false;
		private final ActionEntity entity;
		private final String className;
		private final int titleResId;

		/**
		 * The title resource comes from the descriptor looked up by the entity's class name.
		 */
		public ActionItem(FragmentActivity context, ActionEntity entity) {
			this.entity = entity;
			this.className = entity.getName();
			ActionDescriptor descriptor = AbstractAction.getDescriptor(className);

			if (descriptor != null) {
				this.titleResId = descriptor.getLabelRes();
			} else {
				this.titleResId = 0;
			}
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public boolean isChecked() {
			return this.checked;
		}
	}

	/**
	 * Sets every item to checked (true), then notifies the adapter, so each visible grid label
	 * plays playShake once. Callers are empty-slot taps and onResume when the start_anim flag is
	 * present.
	 */
	private void clearItemChecks() {
		for (ActionItem item : actionItems) {
			item.setChecked(true);
		}

		gridAdapter.notifyDataSetChanged();
	}

	//获取Notification中菜单项。
	private void loadNotificationSettings(){
		notificationSettings.clear();
		// Looks up the notification action's own entity; its id scopes which settings belong to
		// the slots, so id 7 gives parentKey "N:7".
		ActionEntity entity = NotificationHelper.findActionEntity(getActivity(), NotificationAction.class.getName());
		parentKey = "N:" + entity.getId();
		
		// Fetched again on every load and kept in the field for deleteNotificationSetting.
		notificationRepository=SmartKey.getInstance().getRepository(NotificationSetting.class);
		Map<String,Object> queryMap=new HashMap<String,Object>();
		queryMap.put("parentId", parentKey);
		notificationSettings=notificationRepository.queryByFields(queryMap);
	}
	
	/**
	 * Fades from 0.1 to full opacity while scaling from zero to full size around the view's
	 * center, with both parts running together for 500 ms.
	 */
	private AnimationSet createShowAnimation() {
		AnimationSet as = new AnimationSet(getActivity(), null);

		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(500);

		ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(500);

		as.addAnimation(aa);
		as.addAnimation(sa);

		return as;
	}

	/**
	 * Mirror of the show animation: it ends fully transparent at zero size, and the slot listeners
	 * act when it ends.
	 */
	private AnimationSet createHideAnimation() {
		AnimationSet as = new AnimationSet(getActivity(), null);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);

		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(500);

		as.addAnimation(aa);
		as.addAnimation(sa);

		return as;
	}
	
	@Override
	public View createView(LayoutInflater inflater) {
		// Builds the tab header with this tab's title and a marker view.
		tabView = inflater.inflate(R.layout.action_bar_tab, null);

		titleView = (TextView) tabView.findViewById(R.id.action_bar_tab_title);
		titleView.setText(R.string.activity_global_setting_notification);

		markerView = (ImageView) tabView.findViewById(R.id.action_bar_tab_marker);

		return tabView;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results whose intent component names ActionSettingActivity are handled;
		// everything else is ignored.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ComponentName component = data.getComponent();

			if (component != null && ActionSettingActivity.class.getName().equals(component.getClassName())) {
				switch (requestCode) {
				// Matches the request code used by the grid click listener.
				case 2:
					ActionEntity entity = (ActionEntity) data.getSerializableExtra("action_entity");
					String gestureString = data.getStringExtra("gesture_signature");
					String clsName = entity.getName();
					String packageName=data.getStringExtra("package_name");
					String className=data.getStringExtra("class_name");
					// A new record keyed by a random UUID stores the returned gesture signature,
					// the current parentKey, the package and class extras, and the chosen entity's
					// class name.
					NotificationSetting setting=new NotificationSetting(UUID.randomUUID().toString(),
																		gestureString,
																		parentKey,
																		packageName, 
																		className, 
																		clsName);
					
					Repository<NotificationSetting> notificationRepository = SmartKey.getInstance().getRepository(NotificationSetting.class);
					notificationRepository.createOrUpdate(setting);
					//这里调用刷新UI的方法，保证数据库更新后，可以显示。
					refreshActionSlots(false);
					break;
				}
			}
		}
	}

	/**
	 * Not static because getView needs getActivity; it shares the actionItems list that onResume
	 * refills.
	 */
	private final class ActionGridAdapter extends BaseAdapter {
		private final List<ActionItem> items;

		public ActionGridAdapter(List<ActionItem> items) {
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ActionViewHolder holder;

			// Inflates a view and holder the first time; otherwise reuses the holder saved in the
			// tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.activity_notification_setting_action_item, null);

				holder = new ActionViewHolder(convertView);
			} else {
				holder = (ActionViewHolder) convertView.getTag();
			}

			// A position past the end of the list leaves the label blank and hidden instead of
			// throwing.
			try {
				ActionItem item = items.get(position);

				// A titleResId of 0 means no descriptor was found, so the empty string resource is
				// shown.
				if (item.titleResId != 0) {
					holder.label.setText(item.titleResId);
				} else {
					holder.label.setText(R.string.empty);
				}

				// Unchecked items clear their animation, which stops a shake left running on a
				// recycled view.
				if (item.isChecked()) {
					playShake(holder.label);
				} else {
					holder.label.clearAnimation();
				}
			} catch (IndexOutOfBoundsException e) {
				holder.label.setText("");
				holder.label.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The angle comes from a five-step cycle: shakeIndex 7 gives 7 % 5 = 2, so 2 degrees. The
		 * pivot is 70 by 45 density units, which is (140, 90) pixels at density 2.
		 */
		private void playShake(final View target) {
			float angle;
			switch (shakeIndex++ % 5) {
			case 0:
				angle = 1.8F;
				break;
			case 1:
				angle = -2F;
				break;
			case 2:
				angle = 2F;
				break;
			case 3:
				angle = -1.5F;
				break;
			case 4:
				angle = 1.5F;
				break;
			default:
				angle = 1.5F;
			}

			final RotateAnimation fromAnim = new RotateAnimation(angle, -angle, (density * 140F) / 2, (density * 90F) / 2);
			final RotateAnimation toAnim = new RotateAnimation(-angle, angle, (density * 140F) / 2, (density * 90F) / 2);

			fromAnim.setDuration(100);
			// fromAnim runs once plus 10 repeats, 1100 ms in all, and toAnim then runs for a final
			// 100 ms.
			fromAnim.setRepeatCount(10);

			toAnim.setDuration(100);

			fromAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					target.startAnimation(toAnim);
				}
			});

			toAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Unchecking every item before notifying makes the next getView pass clear the
					// animations instead of starting new shakes.
					for (ActionItem item : items) {
						item.setChecked(false);
					}

					gridAdapter.notifyDataSetChanged();
				}
			});

			target.startAnimation(fromAnim);
		}
	}

	/**
	 * Refilled in place by onResume, and the adapter holds this same list, so the grid reflects
	 * each refill.
	 */
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final List<ActionEntity> actionEntities = new ArrayList<ActionEntity>();
	private final Comparator<ActionEntity> entityComparator = new ActionEntityComparator();

	/**
	 * Entities whose class cannot be loaded sort before loadable ones, and two unloadable entities
	 * compare equal. Two loadable classes are ordered by PluginPriorityRegistry.comparePriority.
	 */
	private static final class ActionEntityComparator implements Comparator<ActionEntity> {
		private final PluginPriorityRegistry pluginManager = PluginPriorityRegistry.getInstance();

		private int compareEntities(ActionEntity lhs, ActionEntity rhs) {
			Class<?> lhsClass, rhsClass;

			try {
				lhsClass = Class.forName(lhs.getName());
			} catch (Exception e) {
				try {
					// Left fails to load: the result is 0 if right also fails, otherwise -1.
					Class.forName(rhs.getName());
				} catch (Exception e2) {
					return 0;
				}
				return -1;
			}

			try {
				rhsClass = Class.forName(rhs.getName());
			} catch (Exception e) {
				// Left loaded but right did not, so right sorts first.
				return 1;
			}

			return pluginManager.comparePriority(lhsClass, rhsClass);
		}

		@Override
		public int compare(ActionEntity lhs, ActionEntity rhs) {
			return compareEntities(lhs, rhs);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_notification_setting, null);
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the display metrics to get the density used by playShake.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm != null) {
			density = dm.density;
		}
		clickLayoutOne = (LinearLayout) view.findViewById(R.id.activity_notification_layout_click_one);
		clickLayoutTwo = (LinearLayout) view.findViewById(R.id.activity_notification_layout_click_two);
		clickLayoutThree = (LinearLayout) view.findViewById(R.id.activity_notification_layout_click_three);
		clickLayoutFour = (LinearLayout) view.findViewById(R.id.activity_notification_layout_click_four);
		animLayoutFour = (LinearLayout) view.findViewById(R.id.activity_notification_anim_four);
		animLayoutThree = (LinearLayout) view.findViewById(R.id.activity_notification_anim_three);
		animLayoutTwo = (LinearLayout) view.findViewById(R.id.activity_notification_anim_two);
		animLayoutOne = (LinearLayout) view.findViewById(R.id.activity_notification_anim_one);
		iconOne = (ImageView) view.findViewById(R.id.activity_notification_layout_action_one);
		iconTwo = (ImageView) view.findViewById(R.id.activity_notification_layout_action_two);
		iconThree = (ImageView) view.findViewById(R.id.activity_notification_layout_action_three);
		iconFour = (ImageView) view.findViewById(R.id.activity_notification_layout_action_four);
		labelOne = (TextView) view.findViewById(R.id.activity_notification_layout_action_text_one);
		labelTwo = (TextView) view.findViewById(R.id.activity_notification_layout_action_text_two);
		labelThree = (TextView) view.findViewById(R.id.activity_notification_layout_action_text_three);
		labelFour = (TextView) view.findViewById(R.id.activity_notification_layout_action_text_four);
		enableSwitch = (SwitchView) view.findViewById(R.id.activity_notification_setting_item_checked);
		actionGrid = (GridView) view.findViewById(R.id.activity_notification_setting_action_gridview);
		// A transparent selector removes the default highlight on grid presses.
		actionGrid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		normalLayout = (FrameLayout) view.findViewById(R.id.activity_notification_normal);
		//读取开关状态
		enabled = SmartKey.isNotificationSwitchOn();
		
		// The switch and layout start from the stored state; later taps save the new state through
		// SmartKey and toggle the layout.
		enableSwitch.setChecked(enabled);
		setNormalLayoutVisible(enabled);
		
		enableSwitch.setOnClickSwitchListener(new SwitchView.OnClickSwitchListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				SmartKey.setNotificationSwitch(isChecked);
				setNormalLayoutVisible(isChecked);
			}
		});
		
		actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = parent.getItemAtPosition(position);
				// Ignores positions that hold no item.
				if (object == null) {
					return;
				}
				// Uses the count from the last slot load, so a fifth action is refused with a
				// toast.
				if (notificationSettings.size() >= 4) {
					Toast.makeText(getActivity(), R.string.activity_notification_setting_full_msg, Toast.LENGTH_SHORT).show();
					return;
				}

				ActionItem item = (ActionItem) object;
				// Signature is "N:" plus a random UUID; onActivityResult reads the value returned
				// under the same key.
				String gestureString="N:"+UUID.randomUUID().toString();
				Intent intent = new Intent(getActivity(), ActionSettingActivity.class);
				intent.putExtra("action_entity", item.entity);
				intent.putExtra("gesture_signature",gestureString);
				// Request code 2 is the only code onActivityResult handles.
				startActivityForResult(intent, 2);
				getActivity().overridePendingTransition(R.anim.activity_in_from_bottom, 0);
			}
		});

		// The first bind passes true so no show animation plays; it also sets parentKey and the
		// repository.
		refreshActionSlots(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		SessionManager.collapseStatusBar(getActivity());

		// Requires the application object to implement RepositoryFactory.
		Repository<ActionEntity> entityRepository = ((RepositoryFactory) getActivity().getApplication()).getRepository(ActionEntity.class);
		actionEntities.clear();
		actionEntities.addAll(entityRepository.queryAll());

		for (Iterator<ActionEntity> i = actionEntities.iterator(); i.hasNext();) {
			ActionEntity entity = (ActionEntity) i.next();

			// Only entities with state 2 are kept.
			if (2 != entity.getState()) {
				i.remove();
			}
		}

		// Sorting happens before the items are built, so the grid order follows the comparator.
		Collections.sort(actionEntities, entityComparator);

		actionItems.clear();
		for (ActionEntity entity : actionEntities) {
			// MoreAction is excluded by name, and classes that fail to load or carry @HiddenAction
			// are skipped.
			if ("com.belmelia.plugin.more.MoreAction".equals(entity.getName())) {
				continue;
			}

			try {
				if (Class.forName(entity.getName()).getAnnotation(HiddenAction.class) != null) {
					continue;
				}
			} catch (ClassNotFoundException e) {
				continue;
			}

			ActionItem item = new ActionItem(getActivity(), entity);
			actionItems.add(item);
		}

		// A fresh adapter on each resume, stored in the static field used by clearItemChecks.
		gridAdapter = new ActionGridAdapter(actionItems);
		actionGrid.setAdapter(gridAdapter);

		SharedPreferences settings = getActivity().getSharedPreferences(HomeActivity.PREFS_NAME, 0);

		// One-shot flag: when present, every label shakes once and the key is removed so later
		// resumes do not repeat it.
		if (settings.contains("start_anim")) {
			clearItemChecks();
			settings.edit().remove("start_anim").commit();
		}
	}
}
