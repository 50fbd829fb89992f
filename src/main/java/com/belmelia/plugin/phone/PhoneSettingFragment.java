/*
 * Settings screen where the user types or picks the number for a phone action. Tapping the select
 * button launches a contact picker, and onActivityResult looks up the chosen contact's first phone
 * number into contactNumber. onResume, which runs after that result, shows the value in the edit
 * field. onPause copies the field back into contactNumber so the text survives leaving the screen.
 * saveAction validates the field and writes both the gesture link and the PhoneSetting.
 */
package com.belmelia.plugin.phone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;

public class PhoneSettingFragment extends ActionFragment<PhoneSetting> {

	private EditText phoneNumberEdit;

	private ImageView selectButton;

	/**
	 * Null until a contact is picked, onResume copies in the stored number or
	 * onPause keeps the typed text.
	 */
	private String contactNumber = null;

	@Override
	public int getLayoutRes() {
		return R.layout.action_phone_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_phone_title;
	}

	@Override
	public void saveAction() throws InvalidActionSettingException {
		// Rejects an empty field with the localized error; text made only of spaces still passes.
		if (phoneNumberEdit.length() <= 0) {
			throw new InvalidActionSettingException(
					getString(R.string.action_phone_err_phone_number));
		}
		String phoneNumber = phoneNumberEdit.getText().toString();

		PhoneSetting setting = getSetting();
		String gesture = getGestureSignature();
		String actionId = getActionEntity().getId();
		GestureActionEntity gestureActionEntity = new GestureActionEntity(
				gesture, actionId);
		// An existing setting only gets its number replaced and keeps its id and gesture; a new
		// one gets the id gesture:actionId, e.g. G1:42.
		if (setting != null) {
			setting.setPhoneNumber(phoneNumber);
		} else {
			setting = new PhoneSetting(gesture + ":" + actionId, gesture,
					phoneNumber);
		}
		getRepository(GestureActionEntity.class).save(gestureActionEntity);
		getSettingRepository().save(setting);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			final Activity activity = this.getActivity();
			// The picked contact URI ends with the contact id, which filters the phone-number rows
			// in the query below.
			final String id = data.getData().getLastPathSegment();
			Cursor numberCursor = null;
			try {
				numberCursor = activity
						.getContentResolver()
						.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
								Phone.CONTACT_ID + "=?",
								new String[] { id }, null);
				// Only the first number is used; a contact without numbers leaves contactNumber as
				// it was.
				if (numberCursor.moveToFirst()) {
					this.contactNumber = numberCursor.getString(0);
				}
			} finally {
				if (numberCursor != null && !numberCursor.isClosed()) {
					numberCursor.close();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		phoneNumberEdit = (EditText) view
				.findViewById(R.id.fragment_action_phone_number_et);
		selectButton = (ImageView) view
				.findViewById(R.id.fragment_action_select_phone_number);
		selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pickPhoneNumberIntent = new Intent(Intent.ACTION_PICK);
				// Tries the single-item contact type first and retries with the directory type
				// when no activity handles it.
				try {
					pickPhoneNumberIntent
							.setType("vnd.android.cursor.item/contact");
					startActivityForResult(pickPhoneNumberIntent, 3);
				} catch (ActivityNotFoundException e) {
					pickPhoneNumberIntent
							.setType("vnd.android.cursor.dir/contact");
					startActivityForResult(pickPhoneNumberIntent, 3);
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		PhoneSetting setting = getSetting();
		// The stored number only fills in while contactNumber is still null. A picked contact, or
		// text kept by an earlier onPause (even an empty one), therefore takes precedence.
		if (setting != null && !TextUtils.isEmpty(setting.getPhoneNumber())
				&& contactNumber == null) {
			contactNumber = setting.getPhoneNumber();
		}
		phoneNumberEdit.setText(this.contactNumber);
	}

	@Override
	public void onPause() {
		super.onPause();
		contactNumber = phoneNumberEdit.getText().toString();
	}
}
