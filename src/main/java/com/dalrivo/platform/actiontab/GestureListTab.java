/*
 * Lists every stored gesture with the action bound to it, opens the action chooser when a row is
 * tapped, and lets a long press reveal a per-row delete mask that removes the gesture's action
 * binding. onResume sets recognitionMode first and then calls refreshList, which builds
 * GestureItem objects from the repositories; each GestureItem reads recognitionMode to decide
 * whether its row is enabled. GestureListAdapter binds each item to a GestureItemViewHolder kept
 * as the row view's tag. The holder's mask animations set the item's deleteVisible and
 * deleteButtonShown flags, and the click, long-click, scroll, touch and back-key handlers check
 * those flags so they can close an open mask before doing anything else. Two handler runnables
 * fade the signature labels in and out on the rows currently on screen.
 */
package com.dalrivo.platform.actiontab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.entity.GestureEntity;
import com.dalrivo.framework.recognition.detection.VoiceSearchLauncher;
import com.dalrivo.framework.recognition.detection.VoiceSearchLauncher.TargetPair;
import com.dalrivo.framework.util.DigestUtil;
import com.dalrivo.platform.ActionChooserActivity;
import com.dalrivo.platform.HomeActivity;
import com.dalrivo.platform.LongPressConflictDialog;
import com.dalrivo.platform.R;
import com.dalrivo.platform.cache.BitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureListTab extends ActionTabFragment implements OnTouchListener, OnScrollListener,
        OnItemClickListener, OnItemLongClickListener {
    /**
     * One shared comparator instance; refreshList uses it to sort gestures by signature so the row
     * order is the same on every refresh.
     */
    private static final Comparator<GestureEntity> SIGNATURE_COMPARATOR = new SignatureComparator();

    /**
     * Main-looper handler that runs the label runnables and the deferred delete posted by a row
     * holder. onPause and onItemLongClick remove the pending label callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fades the alternate signature label in on each attached row, sliding it down from 20% of its
     * own height above. Each row starts 200 ms after the one before it, so the third visible row
     * (i = 2) starts at 400 ms. Rows that are off screen are not touched.
     */
    private final Runnable showLabelsRunnable = new Runnable() {
        @Override
        public void run() {
            final int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = listView.getChildAt(i);
                final View label = child.findViewById(R.id.activity_gesture_list_item_action_label_alt);
                // The label stays hidden until its own animation starts; otherwise rows waiting on
                // their start offset would show the label early.
                label.setVisibility(View.INVISIBLE);

                final AnimationSet set = new AnimationSet(getActivity(), null);
                final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                set.addAnimation(alphaAnimation);
                set.addAnimation(new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0f));
                set.setDuration(200);
                set.setStartOffset(i * 200);
                set.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        label.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                label.startAnimation(set);
            }
        }
    };
    /**
     * Fades every attached row's label out at once while sliding it up by 20% of its height. The
     * label is set invisible again at the end because the animation does not keep its final state.
     */
    private final Runnable hideLabelsRunnable = new Runnable() {
        @Override
        public void run() {
            final int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = listView.getChildAt(i);
                final View label = child.findViewById(R.id.activity_gesture_list_item_action_label_alt);
                label.setVisibility(View.INVISIBLE);

                final AnimationSet set = new AnimationSet(getActivity(), null);
                final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(alphaAnimation);
                set.addAnimation(new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.2f));
                set.setDuration(200);
                set.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        label.setVisibility(View.INVISIBLE);
                    }
                });
                label.startAnimation(set);
            }
        }
    };
    private View headerView;
    private TextView titleView;
    private ListView listView;
    /**
     * Set in onResume before refreshList runs. It is read by the GestureItem constructor and by
     * showConflictDialogIfNeeded.
     */
    private TargetPair recognitionMode;
    private TextView reminderView;
    private ImageView bannerView;
    /**
     * Preferences used to cache the banner configuration under the key "banner_url".
     */
    private SharedPreferences prefs2;
    /**
     * bannerUrl holds the JSON text of the banner configuration, not a URL. imageUrl and linkUrl
     * are parsed out of it in onCreateView.
     */
    private String bannerUrl, imageUrl, linkUrl;

    /**
     * Deletes the binding whose id is the gesture signature and leaves the gesture entity in
     * place. refreshList then rebuilds the list, so the row shows its empty "add" state.
     */
    private void deleteGestureAction(GestureItem item) {
        final String signature = item.getSignature();
        final RepositoryFactory factory = SmartKey.getInstance();
        final Repository gestureActionRepo = factory.getRepository(GestureActionEntity.class);
        gestureActionRepo.deleteByIds(new String[]{signature});
        refreshList();
    }

    /**
     * Reads the adapter's data rather than the row views, so an open mask on a row scrolled off
     * screen still counts.
     */
    private boolean isAnyDeleteShown() {
        final ListAdapter adapter = listView.getAdapter();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            if (((GestureItem) adapter.getItem(i)).deleteVisible) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads all gestures and sorts them. For each one it looks up the binding by signature and the
     * action by the binding's action id; a gesture with no binding gets null for both. A new
     * adapter is created on every call, so any open delete mask is dropped.
     */
    private void refreshList() {
        final RepositoryFactory factory = SmartKey.getInstance();
        final Repository actionRepo = factory.getRepository(ActionEntity.class);
        final Repository gestureRepo = factory.getRepository(GestureEntity.class);
        final Repository gestureActionRepo = factory.getRepository(GestureActionEntity.class);
        final List<GestureEntity> gestureEntities = gestureRepo.queryAll();
        final List<GestureItem> items = new ArrayList<GestureItem>();
        Collections.sort(gestureEntities, SIGNATURE_COMPARATOR);
        for (final GestureEntity gestureEntity : gestureEntities) {
            final GestureActionEntity gestureAction =
                    (GestureActionEntity) gestureActionRepo.getById(gestureEntity.getSignature());

            if (null != gestureAction) {
                // If the action id is not found, action can still be null; GestureItem treats a
                // null action as having no action name.
                final ActionEntity action = (ActionEntity) actionRepo.getById(gestureAction.getActionId());
                items.add(new GestureItem(this, gestureEntity, gestureAction, action));
            } else {
                items.add(new GestureItem(this, gestureEntity, null, null));
            }
        }

        // The listeners are attached again each time because the adapter is replaced.
        listView.setAdapter(new GestureListAdapter(this, items));
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);

        // The reminder is shown only in fast mode, which is also when rows with multi-character
        // signatures are blocked.
        reminderView.setVisibility(SmartKey.isFastModeOn() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs when a disabled (combined) row is tapped. If recognitionMode has no flags set, nothing
     * is shown.
     */
    private void showConflictDialogIfNeeded() {
        if (recognitionMode.flags == 0) {
            return;
        }

        // When either target is none, only kinds 1, 2 and 4 of the other target go on to the
        // dialog. Any other kind returns without showing it.
        if (recognitionMode.webTarget.isNone() || recognitionMode.voiceTarget.isNone()) {
            switch (recognitionMode.webTarget.isNone()
                    ? recognitionMode.voiceTarget.kind : recognitionMode.webTarget.kind) {
                case 1:
                case 2:
                case 4:
                    break;

                default:
                    return;
            }
        }

        // The dialog receives the raw flags under the extra "state".
        final Intent intent = new Intent(getActivity(), LongPressConflictDialog.class);
        intent.putExtra("state", recognitionMode.flags);
        startActivity(intent);
    }

    /**
     * A combined gesture is one whose signature contains "-". onResume calls this to decide
     * whether the recognition targets need to be resolved at all.
     */
    private boolean hasCombinedGestures() {
        final RepositoryFactory factory = SmartKey.getInstance();
        final Repository gestureRepo = factory.getRepository(GestureEntity.class);
        final List<GestureEntity> entities = gestureRepo.queryAll();
        for (final GestureEntity entity : entities) {
            if (entity.getSignature().contains("-")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pending runs are removed first so that repeated resumes do not stack animations. The show
     * runnable runs 1 s after scheduling and the hide runnable at 4 s, so with a 200 ms step per
     * row the fourth row's fade-in (i = 3) runs from 1600 ms to 1800 ms.
     */
    private void scheduleLabelAnimations() {
        handler.removeCallbacks(showLabelsRunnable);
        handler.removeCallbacks(hideLabelsRunnable);

        handler.postDelayed(showLabelsRunnable, 1000);
        handler.postDelayed(hideLabelsRunnable, 4000);
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        headerView = layoutInflater.inflate(R.layout.action_bar_tab, null);
        titleView = (TextView) headerView.findViewById(R.id.action_bar_tab_title);
        titleView.setText(R.string.activity_gesture_list_title);
        return headerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        break;

                    default:
                        break;
                }

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final View view = inflater.inflate(R.layout.activity_gesture_list, null);

        prefs2 = activity.getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);

        listView = (ListView) view.findViewById(R.id.activity_gesture_list_items);
        reminderView = (TextView) view.findViewById(R.id.activity_gesture_list_reminder);
        bannerView = (ImageView) view.findViewById(R.id.activity_gesture_list_banner);

        // The banner configuration is a JSON object cached from the online config params
        bannerUrl = prefs2.getString("banner_url", "");
        // The remote config is fetched only when the cached value is empty. Once a non-empty value
        // is cached, it is reused without fetching again.
        if (TextUtils.isEmpty(bannerUrl)) {
            final SmartKey app = SmartKey.getInstance();
            bannerUrl = MobclickAgent.getConfigParams(activity, app.getMetaData("UMENG_CHANNEL"));
            // An empty result is stored as well, so the next call fetches again. commit writes
            // synchronously.
            prefs2.edit().putString("banner_url", bannerUrl).commit();
        }

        // With no configuration the banner is hidden and the method returns early, so no click
        // listener is attached.
        if (TextUtils.isEmpty(bannerUrl)) {
            bannerView.setVisibility(View.GONE);
            return view;
        }

        // Both "imgUrl" and "url" are required. getString throws JSONException when a key is
        // missing, and that path hides the banner.
        try {
            final JSONObject json = new JSONObject(bannerUrl);
            imageUrl = json.getString("imgUrl");
            linkUrl = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            bannerView.setVisibility(View.GONE);
            return view;
        }

        // The image loads asynchronously into the activity's cache directory, and the banner stays
        // in its layout state until the callback arrives.
        final BitmapCache imageLoader = new BitmapCache(activity);
        imageLoader.setCacheDir(activity.getCacheDir().getAbsolutePath());
        imageLoader.load(imageUrl, true, new BitmapCache.OnBitmapLoadedListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onBitmapLoaded(Bitmap bitmap, String uriString) {
                // A null bitmap means the load failed, so the banner is hidden instead of showing
                // an empty frame.
                if (null != bitmap) {
                    bannerView.setVisibility(View.VISIBLE);
                    final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    bannerView.setBackgroundDrawable(drawable);
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the banner opens linkUrl with ACTION_VIEW, letting the system pick the handler.
        bannerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse(linkUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final GestureItem item = (GestureItem) parent.getItemAtPosition(position);

        // In fast mode, gestures whose signature is longer than one character cannot be used.
        // getView draws an overlay on those rows and onTouch swallows touches on them.
        if (SmartKey.isFastModeOn() && item.gestureEntity.getSignature().length() > 1) {
            return;
        }

        if (!item.enabled) {
            showConflictDialogIfNeeded();
            return;
        }

        // Only attached rows are checked. The first open mask found is closed and the tap ends
        // there.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            final View childView = parent.getChildAt(i);
            final GestureItemViewHolder holder = (GestureItemViewHolder) childView.getTag();
            if (holder.isDeleteShown()) {
                holder.hideDeleteButton();
                return;
            }
        }

        final Activity activity = getActivity();
        final String gestureSignature = item.getSignature();
        final ActionEntity actionEntity = item.getActionEntity();
        final GestureActionEntity gestureActionEntity = item.getGestureActionEntity();

        // The action and binding entities may be null for a gesture with no action.
        final Intent intent = new Intent(activity, ActionChooserActivity.class);
        intent.putExtra("gesture_signature", gestureSignature);
        intent.putExtra("action_entity", actionEntity);
        intent.putExtra("gesture_action_entity", gestureActionEntity);

        // Request code 1 is the one onActivityResult passes through.
        startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final GestureItem item = (GestureItem) parent.getItemAtPosition(position);

        if (SmartKey.isFastModeOn() && item.gestureEntity.getSignature().length() > 1) {
            return false;
        }

        handler.removeCallbacks(showLabelsRunnable);
        handler.removeCallbacks(hideLabelsRunnable);

        // Disabled rows and rows with no action name have nothing to delete, so no mask is shown.
        if (!item.enabled || TextUtils.isEmpty(item.actionName)) {
            return false;
        }

        // If another row's mask is open, this press only closes it.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            final View childView = parent.getChildAt(i);
            final GestureItemViewHolder holder = (GestureItemViewHolder) childView.getTag();
            if (holder.isDeleteShown()) {
                holder.hideDeleteButton();
                return false;
            }
        }

        final GestureItemViewHolder holder = (GestureItemViewHolder) view.getTag();
        // Returns true only when the mask was not already visible and its show animation has
        // started.
        return holder.showDeleteButton();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                for (int i = 0, count = listView.getChildCount(); i < count; i++) {
                    final View item = listView.getChildAt(i);
                    final GestureItemViewHolder holder = (GestureItemViewHolder) item.getTag();
                    if (holder.isDeleteShown()) {
                        holder.hideDeleteButton();
                        return true;
                    }
                }

                break;

            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(showLabelsRunnable);
        handler.removeCallbacks(hideLabelsRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Label animations are scheduled only while SmartKey.getCounter() returns at most 21.
        if (SmartKey.getCounter() <= 21) {
            scheduleLabelAnimations();
        }

        // With no combined gestures, no recognition targets need resolving. EMPTY is used, and no
        // row reads it for enabling.
        if (hasCombinedGestures()) {
            recognitionMode = VoiceSearchLauncher.resolveTargets();
        } else {
            recognitionMode = TargetPair.EMPTY;
        }

        refreshList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                for (int i = 0, count = view.getChildCount(); i < count; i++) {
                    final View item = view.getChildAt(i);
                    final GestureItemViewHolder holder = (GestureItemViewHolder) item.getTag();
                    if (holder.isDeleteShown()) {
                        holder.hideDeleteButton();
                        return;
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (!key.startsWith("plugin:")) {

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final ListAdapter adapter = listView.getAdapter();
        final int count = listView.getChildCount();
        final float x = event.getX();
        final float y = event.getY();
        if (isAnyDeleteShown()) {
            for (int i = 0; i < count; i++) {
                final View item = listView.getChildAt(i);
                final float cx = item.getX();
                final float cy = item.getY();
                final int width = item.getWidth();
                final int height = item.getHeight();
                // A row that contains the touch point is skipped, so touching an open row does not
                // close its own mask.
                if (x >= cx && x <= cx + width && y >= cy && y <= cy + height) {
                    continue;
                }

                final GestureItemViewHolder holder = (GestureItemViewHolder) listView.getChildAt(i).getTag();
                if (holder.isDeleteShown()) {
                    holder.hideDeleteButton();
                    return true;
                }
            }

            return true;
        } else {
            // With no mask open, the touch is consumed only when it lands on a row that is blocked
            // in fast mode; any other touch goes to the list.
            for (int i = 0; i < count; i++) {
                final View item = listView.getChildAt(i);
                final float cx = item.getX();
                final float cy = item.getY();
                final int width = item.getWidth();
                final int height = item.getHeight();
                if (x >= cx && x <= cx + width && y >= cy && y <= cy + height) {
                    // The child index is converted to an adapter position; for example, with first
                    // visible position 5 and child 2, the item is at position 7.
                    final GestureItem dataItem =
                            (GestureItem) adapter.getItem(listView.getFirstVisiblePosition() + i);
                    if (SmartKey.isFastModeOn() && dataItem.gestureEntity.getSignature().length() > 1) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Row model built on each refresh with its label and icon resources worked out in advance. The
     * delete flags live here rather than in the view, so they follow the item when row views are
     * recycled.
     */
    private static final class GestureItem {
        private final String actionName;
        private final GestureEntity gestureEntity;
        private final ActionEntity actionEntity;
        private final GestureActionEntity gestureActionEntity;
        private final boolean enabled;
        private final String subLabel;
        private final Drawable actionIcon;
        private final int signatureLabel;
        private final int activeIconResId, inactiveIconResId;
        /**
         * labelResId and iconResId are not final because the launcher plugin action can override
         * them. deleteVisible is set when the show animation starts and cleared when the delete
         * button's slide-out ends. deleteButtonShown is true from the end of the show animation
         * until the start of the hide animation.
         */
        private int labelResId, iconResId;
        private boolean deleteVisible, deleteButtonShown;

        public GestureItem(GestureListTab owner, GestureEntity gestureEntity,
                           GestureActionEntity gestureActionEntity, ActionEntity actionEntity) {
            this.gestureEntity = gestureEntity;
            this.actionEntity = actionEntity;
            this.gestureActionEntity = gestureActionEntity;
            this.actionName = null == actionEntity ? null : actionEntity.getName();

            // Combined gestures are enabled only when recognitionMode is empty; a disabled row's
            // tap opens the conflict dialog instead of the chooser.
            if (null != gestureEntity && gestureEntity.getSignature().contains("-")) {
                enabled = owner.recognitionMode.isEmpty();
            } else {
                enabled = true;
            }

            // A gesture with no action gets the "add features" label and the none icon.
            if (TextUtils.isEmpty(actionName)) {
                subLabel = null;
                labelResId = R.string.activity_gesture_list_add_features;
                actionIcon = null;
                iconResId = R.drawable.ic_action_none;
            } else {
                // The descriptor is found by action name. An unknown name leaves labelResId at 0,
                // which getView shows as empty text.
                final Action.ActionDescriptor descriptor = AbstractAction.getDescriptor(actionName);
                if (null != descriptor) {
                    labelResId = descriptor.getLabelRes();
                    iconResId = descriptor.getActiveIconRes();

                    // The per-gesture setting gives the sub-label and the custom icon.
                    final ActionSetting setting = loadActionSetting();
                    if (null != setting) {
                        subLabel = descriptor.getDisplayName(setting);
                        if (null == subLabel) {
                            // For the launcher plugin action, a missing display name falls back to
                            // the "add features" label.
                            if ("com.belmelia.plugin.launcher.LauncherAction".equals(actionEntity.getName())) {
                                labelResId = R.string.activity_gesture_list_add_features;
                            }
                        }

                        actionIcon = descriptor.getIcon(setting);
                        if (null == actionIcon) {
                            // Likewise, a missing custom icon for the launcher plugin action falls
                            // back to the none icon.
                            if ("com.belmelia.plugin.launcher.LauncherAction".equals(actionEntity.getName())) {
                                iconResId = R.drawable.ic_action_none;
                            }
                        }
                    } else {
                        // Without a setting, the descriptor's default label and active icon stay
                        // in place.
                        subLabel = null;
                        actionIcon = null;
                    }
                } else {
                    subLabel = null;
                    labelResId = 0;
                    actionIcon = null;
                    iconResId = R.drawable.ic_action_none;
                }
            }

            // The gesture's own string and drawable resources are found by name, built from the
            // MD5 of the signature, such as "gesture_<md5>_signature".
            final String md5Signature = DigestUtil.md5(gestureEntity.getSignature());
            final String iconName1 = "ic_gesture_" + md5Signature + "_active";
            final String iconName2 = "ic_gesture_" + md5Signature + "_inactive";
            final String keyName = "gesture_" + md5Signature + "_signature";

            signatureLabel = ResourceLookup.getString(keyName);
            activeIconResId = ResourceLookup.getDrawable(iconName1);
            inactiveIconResId = ResourceLookup.getDrawable(iconName2);
        }

        public ActionEntity getActionEntity() {
            return actionEntity;
        }

        public GestureActionEntity getGestureActionEntity() {
            return gestureActionEntity;
        }

        public String getSignature() {
            return gestureEntity.getSignature();
        }

        /**
         * Returns null when there is no action or the action has no setting class. The setting id
         * is signature + ":" + action id, so signature "A" with action id "7" gives "A:7".
         */
        public ActionSetting loadActionSetting() {
            if (null != actionName) {
                final String actionId = actionEntity.getId();
                final String signature = gestureEntity.getSignature();
                final RepositoryFactory factory = SmartKey.getInstance();
                final Class settingClass = AbstractAction.getActionSettingClass(actionName);

                if (null != settingClass) {
                    return (ActionSetting)
                            factory.getRepository(settingClass).getById(signature + ":" + actionId);
                }
            }

            return null;
        }
    }

    /**
     * Compares with String.compareTo, which orders by character code; for example, "A-B" sorts
     * before "AB" because '-' is below 'B'.
     */
    private static final class SignatureComparator implements Comparator<GestureEntity> {

        public int compareSignatures(GestureEntity object1, GestureEntity object2) {
            int v = object1.getSignature().compareTo(object2.getSignature());
            return v;
        }

        @Override
        public int compare(GestureEntity object1, GestureEntity object2) {
            return compareSignatures(object1, object2);
        }
    }

    /**
     * One holder per inflated row, stored as the row view's tag, with its item replaced by getView
     * whenever the row is recycled. The start and end callbacks of the mask animations drive the
     * delete-button slide and the item's delete flags.
     */
    private static final class GestureItemViewHolder implements OnClickListener, AnimationListener {
        private final GestureListTab owner;
        private final Context context;
        private final View itemView, deleteButton, overlayView;
        private final TextView altLabel, actionLabel, actionSubLabel;
        private final ImageView addIcon, gestureIcon, activeIcon, inactiveIcon, borderView;
        private final ViewGroup itemContainer, maskView;
        private final AnimationSet showMaskAnimation, hideMaskAnimation, fadeInAnimation, fadeOutAnimation;
        private GestureItem item;

        public GestureItemViewHolder(GestureListTab owner, ViewGroup itemView) {
            this.owner = owner;
            this.context = owner.getActivity();
            this.itemView = itemView;
            this.itemView.setTag(this);

            showMaskAnimation = new AnimationSet(context, null);
            showMaskAnimation.setDuration(200);
            showMaskAnimation.setAnimationListener(this);
            // An alpha of 1 to 1 changes nothing visible; the set serves as a 200 ms timer whose
            // start and end callbacks drive the mask.
            showMaskAnimation.addAnimation(new AlphaAnimation(1.0f, 1.0f));

            hideMaskAnimation = new AnimationSet(context, null);
            hideMaskAnimation.setDuration(200);
            hideMaskAnimation.setAnimationListener(this);
            hideMaskAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));

            fadeInAnimation = new AnimationSet(context, null);
            fadeInAnimation.setDuration(200);
            fadeInAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));

            fadeOutAnimation = new AnimationSet(context, null);
            fadeOutAnimation.setDuration(200);
            fadeOutAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));

            itemContainer = (ViewGroup) itemView.findViewById(R.id.activity_gesture_list_item);
            borderView = (ImageView) itemView.findViewById(R.id.activity_gesture_list_item_border);
            addIcon = (ImageView) itemView.findViewById(R.id.activity_gesture_list_item_add);
            gestureIcon = (ImageView) itemView.findViewById(R.id.activity_gesture_list_item_icon);
            altLabel = (TextView) itemView.findViewById(R.id.activity_gesture_list_item_action_label_alt);
            actionLabel = (TextView) itemView.findViewById(R.id.activity_gesture_list_item_action_label);
            actionSubLabel = (TextView) itemView.findViewById(R.id.activity_gesture_list_item_action_sub_label);
            activeIcon = (ImageView) itemView.findViewById(R.id.activity_gesture_list_item_gesture_active_icon);
            inactiveIcon = (ImageView) itemView.findViewById(R.id.activity_gesture_list_item_gesture_inactive_icon);
            deleteButton = itemView.findViewById(R.id.activity_gesture_list_item_delete_button);
            maskView = (ViewGroup) itemView.findViewById(R.id.activity_gesture_list_item_mask);

            // Taps on the delete button and on the mask both go to onClick, which tells them apart
            // by view id.
            deleteButton.setOnClickListener(this);
            maskView.setOnClickListener(this);

            overlayView = itemView.findViewById(R.id.activity_gesture_list_item_overlay);
        }

        /**
         * Returns false when the mask is already visible, so a second long press does not restart
         * it.
         */
        public boolean showDeleteButton() {
            if (!item.deleteVisible) {
                maskView.startAnimation(showMaskAnimation);
                return true;
            }

            return false;
        }

        /**
         * Needs the show animation to have ended; until then deleteButtonShown is false and this
         * returns false.
         */
        public boolean hideDeleteButton() {
            if (item.deleteVisible && item.deleteButtonShown) {
                maskView.startAnimation(hideMaskAnimation);
                return true;
            }

            return false;
        }

        public boolean isDeleteShown() {
            return item.deleteVisible;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == hideMaskAnimation) {
                maskView.setVisibility(View.INVISIBLE);
            } else if (animation == showMaskAnimation) {
                item.deleteButtonShown = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == showMaskAnimation) {
                item.deleteVisible = true;
                maskView.setVisibility(View.VISIBLE);
                final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(200);
                deleteButton.startAnimation(translateAnimation);
            } else if (animation == hideMaskAnimation) {
                item.deleteButtonShown = false;

                final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(200);
                translateAnimation.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation invisibleAlphaAnimation) {
                    }

                    public void onAnimationRepeat(Animation invisibleAlphaAnimation) {
                    }

                    public void onAnimationEnd(Animation invisibleAlphaAnimation) {
                        item.deleteVisible = false;
                    }
                });

                deleteButton.startAnimation(translateAnimation);
            }
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();

            if (R.id.activity_gesture_list_item_delete_button == id) {
                final AlphaAnimation invisibleAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                invisibleAlphaAnimation.setDuration(200);
                invisibleAlphaAnimation.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation invisibleAlphaAnimation) {
                        addIcon.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animation invisibleAlphaAnimation) {
                    }

                    public void onAnimationEnd(Animation invisibleAlphaAnimation) {
                        gestureIcon.setVisibility(View.INVISIBLE);
                        actionLabel.setVisibility(View.INVISIBLE);

                        GestureItemViewHolder.this.owner.handler.post(new Runnable() {
                            public void run() {
                                GestureItemViewHolder.this.owner.deleteGestureAction(GestureItemViewHolder.this.item);
                            }
                        });
                    }
                });

                final AlphaAnimation visibleAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                visibleAlphaAnimation.setDuration(200);
                visibleAlphaAnimation.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation visibleAlphaAnimation) {
                        addIcon.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animation visibleAlphaAnimation) {
                    }

                    public void onAnimationEnd(Animation visibleAlphaAnimation) {
                        activeIcon.setVisibility(View.INVISIBLE);
                    }
                });

                maskView.startAnimation(hideMaskAnimation);
                addIcon.startAnimation(visibleAlphaAnimation);
                actionLabel.startAnimation(invisibleAlphaAnimation);
                gestureIcon.startAnimation(invisibleAlphaAnimation);
                activeIcon.startAnimation(invisibleAlphaAnimation);
                inactiveIcon.startAnimation(visibleAlphaAnimation);
            } else if (R.id.activity_gesture_list_item_mask == id) {
                showMaskAnimation.cancel();
                maskView.startAnimation(hideMaskAnimation);
            }
        }
    }

    /**
     * Wraps the item list built by refreshList. Item ids are simply the positions.
     */
    private static final class GestureListAdapter extends BaseAdapter {
        private final Context context;
        private final List<GestureItem> items;
        private final GestureListTab owner;

        GestureListAdapter(GestureListTab owner, List<GestureItem> items) {
            this.owner = owner;
            this.context = owner.getActivity();
            this.items = items;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GestureItem item = items.get(position);
            GestureItemViewHolder holder;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.activity_gesture_list_item, null);
                holder = new GestureItemViewHolder(owner, (ViewGroup) convertView);
            } else {
                holder = (GestureItemViewHolder) convertView.getTag();
            }

            holder.item = item;
            holder.activeIcon.setImageResource(item.activeIconResId);
            holder.inactiveIcon.setImageResource(item.inactiveIconResId);
            holder.altLabel.setText(item.signatureLabel);

            if (item.enabled) {
                holder.itemContainer.setBackgroundColor(Color.TRANSPARENT);
                holder.borderView.setVisibility(View.VISIBLE);

                // Zero means the action name had no descriptor, so the label is set to empty.
                if (item.labelResId == 0) {
                    holder.actionLabel.setText(R.string.empty);
                } else {
                    holder.actionLabel.setText(item.labelResId);
                }

                if (TextUtils.isEmpty(item.subLabel)) {
                    holder.actionSubLabel.setText(R.string.empty);
                    holder.actionSubLabel.setVisibility(View.GONE);
                } else {
                    holder.actionSubLabel.setText(item.subLabel);
                    holder.actionSubLabel.setVisibility(View.VISIBLE);
                }

                // With no action, the none icon and the inactive gesture icon are shown. Otherwise
                // a custom icon from the setting wins over the descriptor's icon resource, and the
                // active gesture icon is shown.
                if (null == item.actionEntity) {
                    holder.gestureIcon.setImageResource(R.drawable.ic_action_none);
                    holder.activeIcon.setVisibility(View.INVISIBLE);
                    holder.inactiveIcon.setVisibility(View.VISIBLE);
                } else if (null != item.actionIcon) {
                    holder.gestureIcon.setImageDrawable(item.actionIcon);
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.inactiveIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.gestureIcon.setImageResource(item.iconResId);
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.inactiveIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // Disabled rows show the inactive background, label and icon whether or not an
                // action is bound. Only the active or inactive gesture icon still follows the
                // binding.
                holder.itemContainer.setBackgroundResource(R.color.activity_gesture_list_item_inactive);
                holder.borderView.setVisibility(View.INVISIBLE);
                holder.actionLabel.setText(R.string.activity_gesture_list_item_inactive);
                holder.actionSubLabel.setText(R.string.empty);
                holder.actionSubLabel.setVisibility(View.GONE);
                holder.gestureIcon.setImageResource(R.drawable.ic_action_inactive);

                if (null == item.actionEntity) {
                    holder.activeIcon.setVisibility(View.INVISIBLE);
                    holder.inactiveIcon.setVisibility(View.VISIBLE);
                } else if (null != item.actionIcon) {
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.inactiveIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.inactiveIcon.setVisibility(View.INVISIBLE);
                }
            }

            // The mask follows the item's own flag, so a recycled row does not show another item's
            // open mask.
            holder.maskView.setVisibility(item.deleteVisible ? View.VISIBLE : View.INVISIBLE);

            // The overlay marks rows that are blocked in fast mode, matching the checks in
            // onItemClick and onTouch.
            if (SmartKey.isFastModeOn() && item.gestureEntity.getSignature().length() > 1) {
                holder.overlayView.setVisibility(View.VISIBLE);
            } else {
                holder.overlayView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
