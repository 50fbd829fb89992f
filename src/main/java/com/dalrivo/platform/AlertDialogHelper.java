/*
 * Shows a one-button alert dialog styled by R.style.Dialog_Alert. It fills the dialog_alert layout
 * with the content and the button text, then widens the shown window to 85% of the screen width.
 * The resource-id overload resolves both strings through the activity and delegates.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public abstract class AlertDialogHelper {
	public static void showAlertByResource(Activity context, int titleResourceId, CharSequence content, int positiveButtonTextResourceId) {
		AlertDialogHelper.showAlert(context, context.getString(titleResourceId), content, context.getString(positiveButtonTextResourceId));
	}
	
	public static void showAlert(final Activity context, CharSequence title, CharSequence content, CharSequence positiveButtonText) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_Alert);

        View view = context.getLayoutInflater().inflate(R.layout.dialog_alert, null);
        ((TextView) view.findViewById(R.id.dialog_alert_content)).setText(content);
        Button positiveButton = (Button) view.findViewById(R.id.dialog_alert_button_positive);
        positiveButton.setText(positiveButtonText);
        // The only button just dismisses the dialog; no result is reported to the caller.
        positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        dialog.setTitle(title);
		dialog.setContentView(view);
		dialog.setOwnerActivity(context);
		dialog.show();
		
		Display display = context.getWindowManager().getDefaultDisplay();  
		DisplayMetrics outMetrics = new DisplayMetrics();  
		display.getMetrics(outMetrics);
		
		float screenWidth = outMetrics.widthPixels;
		double percent = 0.85;
		// The width is set after show(), and the height wraps the content; on a 1080-pixel-wide
		// display the window becomes (int)(1080 * 0.85) = 918 pixels wide.
		dialog.getWindow().setLayout((int) (screenWidth * percent), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
