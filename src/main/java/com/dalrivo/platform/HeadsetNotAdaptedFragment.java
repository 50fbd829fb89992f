/*
 * Fragment showing a headset-not-adapted message whose single close button ends the whole host
 * activity, not only the fragment.
 */
package com.dalrivo.platform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 耳机没有适配弹出框
 * 
 */
public class HeadsetNotAdaptedFragment extends Fragment {

	private Button closeButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the root size attributes in the layout are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.activity_headset_not_adapation,
				null);
		closeButton = (Button) view.findViewById(R.id.activity_headset_not_adapation_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}
}
