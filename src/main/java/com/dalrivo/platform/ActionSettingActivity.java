/*
 * Activity that shows the settings fragment for one action and returns a result to its caller.
 * onCreate reads an ActionEntity from the "action_entity" extra, finds its descriptor by name and
 * shows that descriptor's fragment. If the fragment's setting class declares two or fewer
 * DatabaseField fields, the action is saved at once and the activity returns OK. Otherwise the
 * positive button saves through the fragment in the container. The negative button and back return
 * CANCELED, and a tap on the overlay only finishes. After a save from the button, a
 * "plugin:"-prefixed preference for the action is removed.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.j256.ormlite.field.DatabaseField;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.ActionEntity;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ActionSettingActivity extends FragmentActivity implements OnClickListener {

    private FrameLayout      pressedOverlay;
    private Button           negativeButton;
    private Button           positiveButton;

    private ActionEntity     actionEntity;

    private SharedPreferences preferences;

    /**
     * Creates the fragment through its no-argument constructor, passes it the intent extras as
     * arguments, replaces the container content and adds the change to the back stack; any
     * exception gives null, which onCreate treats as a cancel.
     */
    private ActionFragment<?> showFragment(Class<? extends ActionFragment<?>> fragmentClass) {
        try {
            ActionFragment<?> fragment = fragmentClass.newInstance();

            fragment.setArguments(getIntent().getExtras());

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.action_fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            return fragment;
        } catch (Exception exception) {
        }

        return null;
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after finish so the closing activity slides out to the bottom; the 0 means no enter
        // animation for the activity underneath.
        super.overridePendingTransition(0, R.anim.activity_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        // The original intent is sent back as result data, so the caller gets its own extras back.
        setResult(Activity.RESULT_CANCELED, getIntent());

        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (R.id.activity_action_setting_btn_negative == id) {
            setResult(Activity.RESULT_CANCELED, getIntent());

            finish();
        }

        else if (R.id.activity_action_setting_btn_positive == id) {
            // The fragment added by showFragment is the one in the fragment container.
            ActionFragment<?> actionFragment = (ActionFragment<?>) fragmentManager.findFragmentById(R.id.action_fragment_container);

            // No fragment is present when onCreate returned early, for example when the extra was
            // not an ActionEntity or the descriptor had no fragment class; the button then does
            // nothing.
            if (actionFragment == null)
                return;

            try {
                // If saving throws InvalidActionSettingException, no result is set and the
                // activity stays open while an alert shows the message under the fragment's title.
                actionFragment.saveAction();

                setResult(Activity.RESULT_OK, getIntent());

                finish();

                // finish only schedules closing, so the preference cleanup below still runs.
                if (actionEntity == null)
                    return;

                // For an action named "Wifi" the key is "plugin:Wifi"; it is removed and committed
                // only when it exists.
                String pluginLabel = "plugin:" + actionEntity.getName();

                if (preferences.contains(pluginLabel) == false)
                    return;

                Editor editor = preferences.edit();
                editor.remove(pluginLabel);
                editor.commit();
            } catch (InvalidActionSettingException exception) {
                AlertDialogHelper.showAlertByResource(this,
                                                      actionFragment.getTitleRes(),
                                                      exception.getMessage(),
                                                      android.R.string.ok);
            }
        }

        else if (R.id.activity_action_setting_pressed == id) {
            // No setResult here, so the caller gets whatever result was last set, which is
            // RESULT_CANCELED by default.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_action_setting);

        pressedOverlay = (FrameLayout) findViewById(R.id.activity_action_setting_pressed);
        pressedOverlay.setOnClickListener(this);

        // The preferences file is named after the package and opened in mode 0, the private mode.
        preferences = getSharedPreferences(getPackageName(), 0);

        negativeButton = (Button) findViewById(R.id.activity_action_setting_btn_negative);
        negativeButton.setOnClickListener(this);

        positiveButton = (Button) findViewById(R.id.activity_action_setting_btn_positive);
        positiveButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            setResult(Activity.RESULT_CANCELED, getIntent());

            finish();

            return;
        }

        Serializable actionEntitySerializable = extras.getSerializable("action_entity");

        // An extra that is not an ActionEntity leaves the activity open with no fragment.
        if ((actionEntitySerializable instanceof ActionEntity) == false)
            return;

        actionEntity = (ActionEntity) actionEntitySerializable;

        Action.ActionDescriptor actionDescriptor = AbstractAction.getDescriptor(actionEntity.getName());

        // An unknown action name cannot be configured, so the caller gets a cancel.
        if (actionDescriptor == null) {
            setResult(Activity.RESULT_CANCELED, getIntent());

            finish();

            return;
        }

        Class<? extends ActionFragment<?>> actionFragmentClass = actionDescriptor.getFragmentClass();

        // A descriptor without a fragment class leaves the activity open and empty.
        if (actionFragmentClass != null) {
            ActionFragment<?> actionFragment = showFragment(actionFragmentClass);

            if (actionFragment == null) {
                setResult(Activity.RESULT_CANCELED, getIntent());

                finish();

                return;
            }

            Class<?> actionSettingClass = actionFragment.getSettingClass();

            int count = 0;

            // settings with at most two persisted fields are saved right away
            for (Field field : actionSettingClass.getDeclaredFields()) {
                // Only fields declared on the setting class itself are counted, not inherited
                // ones.
                if (field.getAnnotation(DatabaseField.class) != null) {
                    ++count;
                }
            }

            // A setting class with an id field and one value field counts 2 and is saved without
            // showing the form; with three annotated fields the user has to confirm.
            if (count <= 2) {
                try {
                    actionFragment.saveAction();
                } catch (InvalidActionSettingException exception) {
                    // A failed save here is only printed, and the result below is still OK.
                    exception.printStackTrace();
                }

                setResult(Activity.RESULT_OK, getIntent());

                getCallingActivity().getClassName();

                finish();

                return;
            }
        }
    }

}
