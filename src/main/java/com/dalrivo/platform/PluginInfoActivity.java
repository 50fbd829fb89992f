/*
 * Shows one plugin's details with a button to enable or disable it. onCreate reads "plugin_id"
 * from the extras and looks up its descriptor, finishing when none exists. onResume fills the
 * icon, label, description, first dependency and button from that descriptor and from the first
 * repository ActionEntity whose name matches. onClick re-queries that entity and, by its state,
 * sends an install or uninstall broadcast through PluginIntentHelper, then closes. The button's
 * look and its action use the same state values: 0 and 5 install, 2 uninstalls, 1 is only
 * displayed.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.util.NetworkUtil;
import com.dalrivo.framework.util.PackageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInfoActivity extends Activity implements OnClickListener {

    /**
     * Serves both as the value of the repository's "name" field and as the id passed to the
     * PluginIntentHelper broadcasts.
     */
    private String pluginId;

    /**
     * Assigned only when a descriptor was found in onCreate.
     */
    private Repository<ActionEntity> entityRepository;

    private ActionDescriptor<Action<?>, ActionSetting> actionSetting;

    private ImageView iconView;

    private TextView nameView;

    private ViewGroup dependencyContainer;

    private TextView dependentNameView;

    private TextView descView;

    private Button cancelButton;

    private Button installButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.activity_plugin_info_button_cancel == id) {
            finish();
        } else if (R.id.activity_plugin_info_button_install == id) {
            ActionDependency[] dependencies = actionSetting.getDependencies();
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("name", pluginId);
            List<ActionEntity> entities = entityRepository
                    .queryByFields(fields);
            // With no matching entity, returns without finishing, so the screen stays open.
            if (entities == null || entities.isEmpty()) {
                return;
            }
            ActionEntity entity = entities.get(0);
            // The entity is queried again on each click, so the action follows the stored state at
            // that moment. A state with no case here, such as 1, sends nothing and only closes the
            // screen.
            switch (entity.getState()) {
                case 0:
                case 5:
                    // Only the first dependency is checked. If its package is missing, Wi-Fi sends
                    // the install broadcast at once, a mobile network shows the dependency alert,
                    // and no network shows a toast; in every branch the activity then finishes.
                    if (dependencies != null && dependencies.length > 0
                            && !PackageUtil.isInstalled(dependencies[0].getPackageName())) {
                        if (NetworkUtil.isWifiNetwork()) {
                            PluginIntentHelper.sendInstallBroadcast(this, pluginId);
                        } else if (NetworkUtil.isMobileNetwork()) {
                            PluginIntentHelper.showPluginDependencyAlert(this, pluginId);
                        } else {
                            Toast.makeText(this, R.string.activity_plugin_list_toast_check_network_warning_text,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // With no dependency, or the dependency already installed, installs
                        // regardless of network type.
                        PluginIntentHelper.sendInstallBroadcast(this, pluginId);
                    }
                    break;
                case 2:
                    PluginIntentHelper.sendUninstallBroadcast(this, pluginId);
                    break;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_plugin_info);
        iconView = (ImageView) findViewById(R.id.activity_plugin_info_icon);
        nameView = (TextView) findViewById(R.id.activity_plugin_info_name);
        dependencyContainer = (ViewGroup) findViewById(R.id.activity_plugin_info_dependency);
        dependentNameView = (TextView) findViewById(R.id.activity_plugin_info_dependent_name);
        descView = (TextView) findViewById(R.id.activity_plugin_info_desc);
        cancelButton = (Button) findViewById(R.id.activity_plugin_info_button_cancel);
        cancelButton.setOnClickListener(this);
        installButton = (Button) findViewById(R.id.activity_plugin_info_button_install);
        installButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("plugin_id")) {
            pluginId = bundle.getString("plugin_id");
            // An empty id is treated like a missing one, so the descriptor stays null and onCreate
            // finishes.
            if (!TextUtils.isEmpty(pluginId)) {
                actionSetting = AbstractAction.getDescriptor(pluginId);
            }
        }

        // Finishing inside onCreate means onResume, which dereferences actionSetting, does not run
        // for this instance.
        if (actionSetting == null) {
            finish();
        } else {
            entityRepository = SmartKey.getInstance().getRepository(ActionEntity.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // load data
        int res = actionSetting.getActiveIconRes();
        if (res != 0) {
            iconView.setImageResource(res);
        }  else {
            iconView.setImageDrawable(null);
        }

        res = actionSetting.getLabelRes();
        if (res != 0) {
            nameView.setText(res);
        } else {
            nameView.setText("");
        }

        res = actionSetting.getDescriptionRes();
        if (res != 0) {
            descView.setText(res);
        }  else {
            descView.setText("");
        }

        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("name", pluginId);
        List<ActionEntity> entities = entityRepository
                .queryByFields(fields);
        // With no entity, returns before the dependency section and the button are set, so both
        // keep their layout defaults.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        ActionEntity entity = entities.get(0);

        ActionDependency[] dependencies = actionSetting.getDependencies();
        boolean withDependency = dependencies != null && dependencies.length > 0;
        if (withDependency) {
            dependencyContainer.setVisibility(View.VISIBLE);
            // Only the first dependency is displayed, matching the single dependency that onClick
            // checks.
            ActionDependency dependency = dependencies[0];
            String packageName = dependency.getPackageName();
            boolean installed = PackageUtil.isInstalled(packageName);
            // An installed dependency shows its application label with the installed marker at the
            // right. A missing one shows the descriptor's label resource with no compound
            // drawables.
            if (installed) {
                String label = PackageUtil.getApplicationLabel(packageName);
                Drawable icon = getResources().getDrawable(R.drawable.activity_plugin_info_installed);
                dependentNameView.setText(label);
                dependentNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                dependentNameView.setText(dependency.getLabelRes());
                dependentNameView.setCompoundDrawables(null, null, null, null);
            }
        } else {
            dependencyContainer.setVisibility(View.GONE);
        }

        // States 0 and 5 show the enable text, 1 the enabling text and 2 the disable text. Any
        // other value leaves the button's text and background as they were.
        switch (entity.getState()) {
            case 0:
            case 5:
                installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_installed_selector);
                installButton.setText(R.string.activity_plugin_list_button_enable);
                break;
            case 1:
                installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_install_selector);
                installButton.setText(R.string.activity_plugin_list_button_enabling);
                break;
            case 2:
                installButton.setText(R.string.activity_plugin_list_button_disable);
                installButton.setBackgroundResource(R.drawable.activity_plugin_list_item_button_install_selector);
                break;
        }
    }
    
    
}
