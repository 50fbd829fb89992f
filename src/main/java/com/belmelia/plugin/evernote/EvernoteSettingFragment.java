/*
 * Settings screen for the note action, where the user picks one of three note kinds by tapping an
 * image. The pick is held in selectedResource and written to storage only by saveAction.
 * onCreateView binds the three images and their click listeners, and onResume must run after it
 * because selectTab uses those views. onResume seeds the pick from any stored setting, clicks
 * change it, and saveAction persists both the setting and its gesture-to-action link.
 */
package com.belmelia.plugin.evernote;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;

public class EvernoteSettingFragment extends ActionFragment<EvernoteSetting> {
	/**
	 * Current pick, from 0 to 2. It starts at 0 and survives pauses, so a screen with no stored
	 * setting keeps the user's last tap across onResume.
	 */
	private int selectedResource;
	
	private ImageView noteView;
	private ImageView recordView;
	private ImageView photoView;
	
	/**
	 * Highlights the chosen image with the secondary colour and its active drawable, and clears
	 * the other two. Any position other than 0, 1 or 2 changes nothing.
	 */
	private void selectTab(int position) {
		switch (position) {
		case 0:
			this.noteView.setBackgroundResource(ResourceLookup.getColor("secondary"));
			
			this.recordView.setBackgroundResource(android.R.color.transparent);
			this.photoView.setBackgroundResource(android.R.color.transparent);
			
			this.noteView.setImageResource(R.drawable.action_evernote_note_active);
			this.recordView.setImageResource(R.drawable.action_evernote_record_inactive);
			this.photoView.setImageResource(R.drawable.action_evernote_photo_inactive);
			break;
		case 1:
			this.recordView.setBackgroundResource(ResourceLookup.getColor("secondary"));
			
			this.noteView.setBackgroundResource(android.R.color.transparent);
			this.photoView.setBackgroundResource(android.R.color.transparent);
			
			this.noteView.setImageResource(R.drawable.action_evernote_note_inactive);
			this.recordView.setImageResource(R.drawable.action_evernote_record_active);
			this.photoView.setImageResource(R.drawable.action_evernote_photo_inactive);
			break;
		case 2:
			this.photoView.setBackgroundResource(ResourceLookup.getColor("secondary"));
			
			this.noteView.setBackgroundResource(android.R.color.transparent);
			this.recordView.setBackgroundResource(android.R.color.transparent);
			
			this.noteView.setImageResource(R.drawable.action_evernote_note_inactive);
			this.recordView.setImageResource(R.drawable.action_evernote_record_inactive);
			this.photoView.setImageResource(R.drawable.action_evernote_photo_active);
			break;
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.action_evernote_setting_fragment;
	}
	
	@Override
	public int getTitleRes() {
		return R.string.action_evernote_title;
	}
	
	@Override
	public void saveAction() throws InvalidActionSettingException {
		// The framework's own save runs first, and only after it are the gesture signature and
		// action entity read.
		super.saveAction();
		
		EvernoteSetting setting = this.getSetting();
		
		String gesture = this.getGestureSignature();
		String actionId = this.getActionEntity().getId();
		
		@SuppressWarnings("rawtypes")
		GestureActionEntity entity = new GestureActionEntity(gesture, actionId);
		
		if (setting != null) {
			// Update the selected resource.
			setting.setResource(this.selectedResource);
		} else {
			// For example, gesture "abc" with action id "7" gives the id "abc:7". The same pair
			// therefore always maps to the same row.
			String id = gesture + ':' + actionId;

			setting = new EvernoteSetting(id, gesture, this.selectedResource);
		}
		
		// The setting is saved before the entity that links the gesture to the action.
		this.getSettingRepository().save(setting);
		this.getRepository(GestureActionEntity.class).save(entity);
		
	}
	
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		this.noteView = (ImageView) view.findViewById(R.id.action_evernote_note);
		this.recordView = (ImageView) view.findViewById(R.id.action_evernote_record);
		this.photoView = (ImageView) view.findViewById(R.id.action_evernote_photo);
		
		// Each listener stores its fixed index before redrawing, so saveAction later persists the
		// tapped image: note 0, record 1, photo 2.
		this.noteView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedResource = 0;
				selectTab(selectedResource);
			}
		});
		
		this.recordView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedResource = 1;
				selectTab(selectedResource);
			}
		});
		this.photoView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				selectedResource = 2;
				selectTab(selectedResource);
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		EvernoteSetting setting = this.getSetting();
		
		// A new action with no stored setting shows the current pick, which starts at the note tab
		// (the resource default of 0).
		if (setting != null) {
			// The stored value replaces the pick, so any tap made before this resume is
			// overwritten by what was saved.
			this.selectTab(this.selectedResource = setting.getResource());
		} else {
			this.selectTab(this.selectedResource);
		}
		
	}
	
}
