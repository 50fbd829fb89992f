/*
 * Settings screen where the user picks opening the Dayima app (state 0) or its add-event screen
 * (state 1). onCreateView loads the stored state and highlights the matching icon, and taps on the
 * two frames change state and icons. The calendar choice is accepted only when some activity
 * handles the add-event action. Otherwise an alert activity is started and state is left
 * unchanged. saveAction writes the gesture binding and then updates the existing setting, or
 * creates one keyed "gesture:actionId".
 */
package com.belmelia.plugin.yoloho.dayima;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;

import java.util.List;

public class DayimaSettingFragment extends ActionFragment<DayimaSetting> implements
        OnClickListener {

    private int state = 0;
    private ImageView appIcon;
    private ImageView calendarIcon;
    private FrameLayout appFrame;
    private FrameLayout calendarFrame;

    @Override
    public int getLayoutRes() {
        return R.layout.action_yoloho_dayima_setting_fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.action_yoloho_dayima_title;
    }

    @Override
    public void saveAction() throws InvalidActionSettingException {
        // The alert does not stop the save, so a state of 1 loaded from storage is saved even when
        // add-event is unavailable.
        if (state == 1) {
            if (!isCalendarAvailable()) {
                showAlert();
            }
        }
        String gesture = getGestureSignature();
        String actionId = getActionEntity().getId();
        GestureActionEntity gestureActionEntity = new GestureActionEntity(gesture, actionId);
        DayimaSetting setting = getSetting();
        // An existing row keeps its id and gesture, and only its state is replaced.
        if (setting != null) {
            setting.setState(state);
        } else {
            // For example, gesture "g1" and action id "dayima" give the id "g1:dayima".
            setting = new DayimaSetting(gesture + ":" + actionId, gesture, state);
        }
        getRepository(GestureActionEntity.class).save(gestureActionEntity);
        getSettingRepository().save(setting);
    }

    public void showAlert() {
        Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A Class is Serializable, so it travels as a serializable extra under the "fragment" key.
        intent.putExtra("fragment", AlertFragment.class);
        getActivity().startActivity(intent);
    }

    public boolean isCalendarAvailable() {
        PackageManager manager = SmartKey.getInstance().getPackageManager();
        Intent addeventIntent = new Intent("com.dayima.intent.action.ADDEVENT");
        // True when at least one activity resolves the add-event action. DayimaAction.hasAction
        // uses the same query.
        List<ResolveInfo> apps = manager.queryIntentActivities(addeventIntent, 0);
        return apps.size() > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_yoloho_dayima_app:
                appIcon.setImageResource(R.drawable.action_yoloho_dayima_app_active);
                calendarIcon.setImageResource(R.drawable.action_yoloho_dayima_calendar_inactive);
                state = 0;
                break;
            case R.id.action_yoloho_dayima_calendar:
                // Checked on each tap, so installing or removing the app between taps is noticed.
                if (isCalendarAvailable()) {
                    appIcon.setImageResource(R.drawable.action_yoloho_dayima_app_inactive);
                    calendarIcon.setImageResource(R.drawable.action_yoloho_dayima_calendar_active);
                    state = 1;
                } else {
                    showAlert();
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        DayimaSetting setting = getSetting();
        if (setting == null) {
            state = 0;
        } else {
            state = setting.getState();
        }
        appFrame = (FrameLayout) root.findViewById(R.id.action_yoloho_dayima_app);
        calendarFrame = (FrameLayout) root.findViewById(R.id.action_yoloho_dayima_calendar);
        appIcon = (ImageView) root.findViewById(R.id.action_yoloho_dayima_app_id);
        calendarIcon = (ImageView) root.findViewById(R.id.action_yoloho_dayima_calendar_id);
        // A stored state other than 0 or 1 leaves both icons as the layout defines them.
        if (state == 0) {
            appIcon.setImageResource(R.drawable.action_yoloho_dayima_app_active);
            calendarIcon.setImageResource(R.drawable.action_yoloho_dayima_calendar_inactive);
        } else if (state == 1) {
            appIcon.setImageResource(R.drawable.action_yoloho_dayima_app_inactive);
            calendarIcon.setImageResource(R.drawable.action_yoloho_dayima_calendar_active);
        }

        // Listeners are attached only after the icon fields are set, because onClick uses them.
        appFrame.setOnClickListener(this);
        calendarFrame.setOnClickListener(this);
        return root;
    }
}
