/*
 * Drives a quick-access panel of up to four slots, each bound to a stored ToolboxSetting under one
 * parentId. init seeds two default actions when the parent has no settings, loads the settings
 * into items, and then measures the icon size and redraws, so setContainer must be called before
 * init. Depending on the mode, tapping a slot runs its action through the dispatcher or opens the
 * app chooser, and a long press offers a delete menu. Chooser results return through
 * onActivityResult, which saves the choice and redraws. The activity and the icon size are static
 * and shared by every instance.
 */
package com.belmelia.plugin.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.SettingDispatcher;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.framework.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ToolBox {
    /**
     * Parallel arrays in which index i names the wrapper, label and icon views of slot i; their
     * common length of four caps how many items are loaded and shown.
     */
    private static final int[] quickAccessWrapperIds = {R.id.quick_access_item_wrapper_1, R.id.quick_access_item_wrapper_2,
            R.id.quick_access_item_wrapper_3, R.id.quick_access_item_wrapper_4};
    private static final int[] quickAccessItemIds = {R.id.quick_access_item_1, R.id.quick_access_item_2,
            R.id.quick_access_item_3, R.id.quick_access_item_4};
    private static final int[] quickAccessIconIds = {R.id.quick_access_item_icon_1, R.id.quick_access_item_icon_2,
            R.id.quick_access_item_icon_3, R.id.quick_access_item_icon_4};
    /**
     * Taken from the unchecked list-item drawable in loadIconSize and used to bound every item
     * icon; it stays zero until that method has run.
     */
    private static int iconWidth;
    private static int iconHeight;
    /**
     * Static so the static nested ToolboxItem can reach resources; each new ToolBox overwrites it.
     */
    private static Activity activity;
    private AlertDialog dialog;
    private Mode mode = Mode.ACTION;
    /**
     * Slot index of the last tap that opened the chooser; saveItem uses it to decide whether to
     * overwrite that slot's setting or create a new one.
     */
    private int selectedPosition;
    private ViewGroup container;
    private String gesture;
    private String parentId;
    /**
     * Supplied by the host to start the chooser for a result; it must be set before any add tap.
     */
    private ActivityLauncher launcher;
    /**
     * Items in slot order, rebuilt by loadItems and never longer than four.
     */
    private ArrayList<ToolboxItem> items = new ArrayList<>();
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set in refreshViews, and only slots that hold an item get this listener,
            // so item is present here.
            ToolboxItem item = ((ItemTag) view.getTag()).item;
            SettingDispatcher dispatcher = SmartKey.getInstance().getInputHandler();
            Class actionClazz;
            Class settingClazz;
            try {
                // If the action class or its setting class cannot be resolved, the tap is silently
                // ignored.
                actionClazz = Class.forName(item.action);
                settingClazz = AbstractAction.getActionSettingClass(item.action);
            } catch (Exception e) {
                return;
            }
            RepositoryFactory repositoryFactory = (RepositoryFactory) ToolBox.activity.getApplication();
            Repository<ActionEntity> repository = repositoryFactory.getRepository(ActionEntity.class);
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("name", item.action);
            // Looks up the action's entity by name and uses only the first match; with no match
            // the tap does nothing.
            List<ActionEntity> results = repository.queryByFields(fieldValues);
            if (results != null && !results.isEmpty()) {
                ActionEntity entity = results.get(0);
                String settingId = entity.getId();
                Repository<ActionSetting> settingRepository = SmartKey.getInstance().getRepositoryFor(settingClazz);
                // Setting ids have the form gesture, colon, entity id: gesture "T:abc" with entity
                // id "x1" gives "T:abc:x1".
                String settingId2 = item.gesture + ":" + settingId;
                ActionSetting setting = settingRepository.getById(settingId2);
                if (setting == null) {
                    return;
                }
                // The virtual gesture carries the toolbox's own gesture, not the item's, and uses
                // the same uptime as its start and end.
                VirtualGesture virtualGesture = new VirtualGesture(ToolBox.this.gesture, SystemClock.uptimeMillis(), SystemClock.uptimeMillis());
                // The dispatcher runs the action with the stored setting, as if the gesture had
                // been drawn.
                dispatcher.dispatchSetting(virtualGesture, actionClazz, setting);
            }
        }
    };
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ItemTag item = (ItemTag) view.getTag();
            Intent intent = new Intent();
            // Opens the platform's app chooser inside this package, and passes a gesture signature
            // so the chosen action is bound to it.
            intent.setClassName(ToolBox.activity.getPackageName(), "com.dalrivo.platform.AppChooserActivity");
            // Stored before launching, because the result arrives later in onActivityResult
            // without any position.
            ToolBox.this.selectedPosition = item.position;
            ToolboxItem item2 = item.item;
            if (item2 == null) {
                // An empty slot gets a fresh signature of "T:" plus a random UUID; a filled slot
                // passes its item's gesture so the replacement keeps it.
                intent.putExtra("gesture_signature", "T:" + UUID.randomUUID().toString());
            } else {
                intent.putExtra("gesture_signature", item2.gesture);
            }
            intent.putExtra("selected_id", 1);
            // Request code 90 is the one onActivityResult checks for.
            ToolBox.this.launcher.launch(intent, 90);
            ToolBox.activity.overridePendingTransition(R.anim.action_toolbox_in_from_bottom, 0);
        }
    };
    private View.OnLongClickListener editLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // While a menu is already showing, the press is ignored but still returns true, so no
            // click follows it.
            if (ToolBox.this.dialog != null && ToolBox.this.dialog.isShowing()) {
                return true;
            }
            final ItemTag item = (ItemTag) v.getTag();
            final ToolboxItem tItem = item.item;
            ToolBox.this.showItemMenu(tItem);
            return true;
        }
    };

    /**
     * ACTION runs an item on tap; EDIT opens the chooser on tap, shows the delete menu on long
     * press and adds an add slot; FULL runs on tap and shows the delete menu on long press.
     */
    public enum Mode {
        ACTION,
        EDIT,
        FULL
    }

    public interface ActivityLauncher {
        void launch(Intent intent, int i);
    }

    /**
     * View tag linking a slot to its item and its index; item is null on the add slot.
     */
    private static class ItemTag {
        ToolboxItem item;
        int position;

        ItemTag() {
        }
    }

    /**
     * Wraps a loaded setting and resolves its label and icon lazily, caching each after first use.
     */
    private static final class ToolboxItem {
        private String action;
        private String className;
        private String gesture;
        private Drawable icon;
        private String label;
        private ToolboxSetting setting;
        private String packageName;

        public ToolboxItem(ToolboxSetting setting, String action, String packageName, String className) {
            this.setting = setting;
            this.action = action;
            this.gesture = setting.getGesture();
            this.packageName = packageName;
            this.className = className;
        }

        /**
         * Launcher actions show the target activity's own icon, other actions their descriptor's
         * active icon, and a null action the unchecked placeholder.
         */
        public Drawable getIcon() {
            if (this.icon != null) {
                return this.icon;
            }
            Resources res = ToolBox.activity.getResources();
            if (this.action == null) {
                this.icon = res.getDrawable(R.drawable.action_toolbox_list_item_unchecked);
            } else if (this.action == null || this.action.equals("") || !this.action.equals("com.belmelia.plugin.launcher.LauncherAction")) {
                Action.ActionDescriptor<?, ?> desc = AbstractAction.getDescriptor(this.action);
                this.icon = res.getDrawable(desc.getActiveIconRes());
            } else {
                this.icon = PackageUtil.getIcon(this.packageName, this.className);
            }
            // The bounds come from the shared static size, so every item icon is drawn at the
            // placeholder's size.
            this.icon.setBounds(0, 0, ToolBox.iconWidth, ToolBox.iconHeight);
            return this.icon;
        }

        /**
         * Chooses the same way as getIcon: launcher actions show the target activity's label,
         * other actions their descriptor's label resource.
         */
        public String getLabel() {
            if (this.label != null) {
                return this.label;
            }
            Resources res = ToolBox.activity.getResources();
            if (this.action == null) {
                this.label = ToolBox.activity.getString(R.string.action_toolbox_selector_action_title);
            } else if (this.action == null || this.action.equals("") || !this.action.equals("com.belmelia.plugin.launcher.LauncherAction")) {
                Action.ActionDescriptor<?, ?> desc = AbstractAction.getDescriptor(this.action);
                this.label = res.getString(desc.getLabelRes());
            } else {
                this.label = PackageUtil.getLabel(this.packageName, this.className);
            }
            return this.label;
        }

        public ToolboxSetting getSetting() {
            return this.setting;
        }
    }

    /**
     * Stores the activity statically, replacing any earlier one; gesture and parentId tie the
     * stored settings to this toolbox.
     */
    public ToolBox(Activity act, String gesture, String parentId) {
        activity = act;
        this.gesture = gesture;
        this.parentId = parentId;
    }

    /**
     * Returns the first entity whose name matches, or null when the query returns an empty list.
     */
    private static ActionEntity findActionEntity(String actionName) {
        Repository<ActionEntity> repository = SmartKey.getInstance().getRepositoryFor(ActionEntity.class);
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("name", actionName);
        List<ActionEntity> results = repository.queryByFields(fieldValues);
        if (results.isEmpty()) {
            return null;
        }
        return results.get(0);
    }

    /**
     * Order matters: seeding must come before loading so the defaults appear, and loadIconSize
     * ends with refreshViews, which needs both items and the container.
     */
    public void init() {
        addDefaultActions();
        this.items = loadItems();
        loadIconSize();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLauncher(ActivityLauncher launcher) {
        this.launcher = launcher;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only an OK result (-1 is Activity.RESULT_OK) for request 90 whose data carries a
        // package name; any other result is ignored.
        if (resultCode == -1 && requestCode == 90 && data != null && data.hasExtra("package_name")) {
            String actionName = data.getStringExtra("selected_action");
            String packageName = data.getStringExtra("package_name");
            String className = data.getStringExtra("class_name");
            String gesture = data.getStringExtra("gesture_signature");
            // Saves and then reloads, so the new item is on screen when this method returns.
            saveItem(actionName, packageName, className, gesture);
            reloadItems();
        }
    }

    public void onResume() {
    }

    public void dismissDialog() {
        // Setting the field to null lets the long-press guard open a new menu later.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public void onDestroy() {
    }

    public void validate() throws InvalidActionSettingException {
        // A toolbox without items is rejected, using a message from the resources.
        if (this.items.size() == 0) {
            throw new InvalidActionSettingException(activity.getString(R.string.action_toolbox_no_action_msg));
        }
    }

    public void reloadItems() {
        this.items = loadItems();
        refreshViews();
    }

    private void showItemMenu(final ToolboxItem item) {
        // The menu entries come from a resource array; only index 0 does anything, deleting the
        // item's setting and reloading the panel.
        this.dialog = new AlertDialog.Builder(activity).setItems(R.array.action_toolbox_app_menu_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Repository<ToolboxSetting> settingRepository = SmartKey.getInstance().getRepositoryFor(ToolboxSetting.class);
                    settingRepository.delete(item.getSetting());
                    ToolBox.this.reloadItems();
                }
            }
        }).setTitle(item.getLabel()).show();
        this.dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * If a setting for this package, class and parent already exists, only its gesture is updated.
     * Otherwise, a tap on a filled slot overwrites that slot's setting in place, and a tap on the
     * add slot creates a new setting with a random id; for example, position 2 with two items
     * creates a new setting.
     */
    private void saveItem(String actionName, String packageName, String className, String gesture) {
        Repository<ToolboxSetting> settingRepository = SmartKey.getInstance().getRepositoryFor(ToolboxSetting.class);
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("packageName", packageName);
        fieldValues.put("className", className);
        fieldValues.put("parentId", this.parentId);
        List<ToolboxSetting> results = settingRepository.queryByFields(fieldValues);
        if (results == null || results.isEmpty()) {
            // selectedPosition equals items.size() exactly when the add slot was tapped, because
            // that slot's index is the item count.
            if (this.selectedPosition < this.items.size()) {
                ToolboxItem tItem = this.items.get(this.selectedPosition);
                ToolboxSetting setting = tItem.getSetting();
                setting.setAction(actionName);
                setting.setPackageName(packageName);
                setting.setClassName(className);
                setting.setParentId(this.parentId);
                setting.setGesture(gesture);
                settingRepository.createOrUpdate(setting);
                return;
            }
            ToolboxSetting setting2 = new ToolboxSetting(UUID.randomUUID().toString(), this.parentId, gesture, packageName, className, actionName);
            settingRepository.createOrUpdate(setting2);
            return;
        }
        ToolboxSetting setting3 = results.get(0);
        setting3.setGesture(gesture);
        settingRepository.createOrUpdate(setting3);
    }

    /**
     * Measures the placeholder drawable once so that later item icons share its size.
     */
    private void loadIconSize() {
        Drawable tempIcon = activity.getResources().getDrawable(R.drawable.action_toolbox_list_item_unchecked);
        iconWidth = tempIcon.getIntrinsicWidth();
        iconHeight = tempIcon.getIntrinsicHeight();
        refreshViews();
    }

    /**
     * Visits all four slots. A slot with an item shows its label and icon and gets listeners by
     * mode; the slot just after the last item becomes an add slot in EDIT mode and is hidden
     * otherwise; later slots are hidden. With two items in EDIT mode, slots 0 and 1 show items,
     * slot 2 shows the add entry and slot 3 is hidden.
     */
    private void refreshViews() {
        int size = this.items.size();
        for (int i = 0; i < quickAccessItemIds.length; i++) {
            if (i < size) {
                TextView textView = (TextView) this.container.findViewById(quickAccessItemIds[i]);
                ToolboxItem item = this.items.get(i);
                textView.setText(item.getLabel());
                ImageView view = (ImageView) this.container.findViewById(quickAccessIconIds[i]);
                view.setImageDrawable(this.items.get(i).getIcon());
                textView.setVisibility(View.VISIBLE);
                View tagView = this.container.findViewById(quickAccessWrapperIds[i]);
                // Shown again explicitly, since an earlier refresh with fewer items may have made
                // it invisible.
                tagView.setVisibility(View.VISIBLE);
                if (this.mode == Mode.ACTION || this.mode == Mode.FULL) {
                    tagView.setOnClickListener(this.actionClickListener);
                } else {
                    tagView.setOnClickListener(this.addClickListener);
                }
                if (this.mode == Mode.EDIT || this.mode == Mode.FULL) {
                    tagView.setOnLongClickListener(this.editLongClickListener);
                } else {
                    tagView.setOnLongClickListener(null);
                }
                // A fresh tag on each pass keeps position and item in step with the reloaded list.
                ItemTag tag = new ItemTag();
                tag.item = this.items.get(i);
                tag.position = i;
                tagView.setTag(tag);
            } else if (i == size) {
                if (this.mode == Mode.EDIT) {
                    TextView textView2 = (TextView) this.container.findViewById(quickAccessItemIds[i]);
                    textView2.setText(R.string.action_toolbox_edit_add_function);
                    ImageView view2 = (ImageView) this.container.findViewById(quickAccessIconIds[i]);
                    view2.setImageDrawable(activity.getResources().getDrawable(R.drawable.action_toolbox_list_item_unchecked));
                    textView2.setVisibility(View.VISIBLE);
                    View tagView2 = this.container.findViewById(quickAccessWrapperIds[i]);
                    tagView2.setOnClickListener(this.addClickListener);
                    tagView2.setVisibility(View.VISIBLE);
                    tagView2.setOnLongClickListener(null);
                    ItemTag tag2 = new ItemTag();
                    tag2.position = i;
                    tagView2.setTag(tag2);
                } else {
                    TextView textView3 = (TextView) this.container.findViewById(quickAccessItemIds[i]);
                    // The label is GONE but the wrapper only INVISIBLE, so the wrapper still takes
                    // up its place in the row.
                    textView3.setVisibility(View.GONE);
                    View tagView3 = this.container.findViewById(quickAccessWrapperIds[i]);
                    tagView3.setVisibility(View.INVISIBLE);
                    tagView3.setOnClickListener(null);
                    tagView3.setOnLongClickListener(null);
                }
            } else if (i > size) {
                TextView textView4 = (TextView) this.container.findViewById(quickAccessItemIds[i]);
                textView4.setVisibility(View.GONE);
                View tagView4 = this.container.findViewById(quickAccessWrapperIds[i]);
                tagView4.setVisibility(View.INVISIBLE);
                tagView4.setOnClickListener(null);
                tagView4.setOnLongClickListener(null);
            }
        }
    }

    // Seeds an empty toolbox with the flash and acceleration actions
    private void addDefaultActions() {
        // Preferences file named after the ActionSetting class.
        SharedPreferences preferences = activity.getSharedPreferences(ActionSetting.class.getName(), 0);
        String packageName = activity.getPackageName();
        Repository<ToolboxSetting> settingRepository = SmartKey.getInstance().getRepositoryFor(ToolboxSetting.class);
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("parentId", this.parentId);
        List<ToolboxSetting> results = settingRepository.queryByFields(fieldValues);
        // Seeding runs only when the parent has no settings at all, so it happens again only if
        // every item is later deleted.
        if (results.isEmpty()) {
            String actionName2 = "com.belmelia.plugin.flash.FlashAction";
            // Both defaults use gesture "T", this app's package, and the action name as the class
            // name.
            ToolboxSetting setting = new ToolboxSetting(UUID.randomUUID().toString(), this.parentId, "T", packageName, actionName2, actionName2);
            settingRepository.createOrUpdate(setting);
            ActionEntity entity = findActionEntity(actionName2);
            Intent startIntent = new Intent();
            startIntent.setClassName(packageName, "com.dalrivo.platform.ActionSettingActivity");
            startIntent.putExtra("gesture_signature", "T");
            startIntent.putExtra("action_entity", entity);
            // Each default's setting screen is started with request code 2; both are launched one
            // after the other from this call.
            activity.startActivityForResult(startIntent, 2);
            String actionName = "com.belmelia.plugin.acceleration.AccelerationAction";
            ToolboxSetting setting2 = new ToolboxSetting(UUID.randomUUID().toString(), this.parentId, "T", packageName, actionName, actionName);
            settingRepository.createOrUpdate(setting2);
            ActionEntity entity2 = findActionEntity(actionName);
            Intent startIntent2 = new Intent();
            startIntent2.setClassName(packageName, "com.dalrivo.platform.ActionSettingActivity");
            startIntent2.putExtra("gesture_signature", "T");
            startIntent2.putExtra("action_entity", entity2);
            activity.startActivityForResult(startIntent2, 2);
            SharedPreferences.Editor editor = preferences.edit();
            // Records under this toolbox's gesture that the defaults were seeded.
            editor.putBoolean(this.gesture, true).commit();
            editor.clear();
        }
    }

    /**
     * Reads no more than the first four settings for this parent. Settings without an action are
     * skipped, and a setting whose package has no launcher activity is deleted from the repository
     * instead of being shown. For example, five settings whose third has no launcher activity give
     * three items, and the fifth is never read.
     */
    private ArrayList<ToolboxItem> loadItems() {
        ArrayList<ToolboxItem> items = new ArrayList<>();
        Repository<ToolboxSetting> settingRepository = SmartKey.getInstance().getRepositoryFor(ToolboxSetting.class);
        Map<String, Object> fieldValues = new HashMap<>();
        fieldValues.put("parentId", this.parentId);
        List<ToolboxSetting> results = settingRepository.queryByFields(fieldValues);
        if (results != null) {
            int count = Math.min(results.size(), quickAccessWrapperIds.length);
            for (int i = 0; i < count; i++) {
                ToolboxSetting setting = results.get(i);
                String actionName = results.get(i).getAction();
                if (actionName != null) {
                    if (!PackageUtil.hasLauncherActivity(setting.getPackageName())) {
                        settingRepository.delete(setting);
                    } else {
                        items.add(new ToolboxItem(setting, actionName, setting.getPackageName(), setting.getClassName()));
                    }
                }
            }
        }
        return items;
    }
}
