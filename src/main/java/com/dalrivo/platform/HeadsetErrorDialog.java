/*
 * Fragment that reports a headset problem and closes its host activity on either button. On attach
 * it lets the host window show over the lock screen and turn the screen on, and once the activity
 * exists it switches SmartKey off. The feedback button, when a network connection is up, first
 * starts a background task that posts the phone model and a hashed device id as a form and shows a
 * confirmation toast if the JSON reply carries code 0. While started, the fragment listens for
 * SmartKey state broadcasts and closes the host when the state turns false.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.DigestUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadsetErrorDialog extends Fragment implements OnClickListener {
	private static final SmartLogger logger = LoggerFactory2.getLogger(HeadsetErrorDialog.class);
	private Button okButton,feedbackButton;

	/**
	 * Kept from onAttach and handed to the upload task as its context.
	 */
	private Activity activity;

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Broadcasts without extras or without a "state" key are ignored; only an explicit
			// false closes the host.
			if (bundle == null) return;
			if (!bundle.containsKey("state")) return;
			if (bundle.getBoolean("state") == false) {
				getActivity().finish();
			}
		}		
	};

	/**
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Turns SmartKey off as soon as the host activity of this alert is created.
		SmartKey.setSwitch(false);
	}

	/**
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Lets the alert show over the lock screen and wake the display.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.activity = activity;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Network state is read through the application context, so the check does not depend on
		// this fragment's host.
		NetworkInfo networkInfo = SystemServices.getConnectivityManager(SmartKey.getInstance().getApplicationContext()).getActiveNetworkInfo();
		// Uploads only for the feedback button and only with a connected active network; without a
		// connection the tap just closes the screen and shows no message.
		if(id == R.id.activity_headset_error_feekback && networkInfo != null && networkInfo.isConnected()){
			new FeedbackUploadTask(getString(R.string.activity_headset_error_up_phonebuild_model_url), activity).execute();
		}
		// Runs for both buttons, and the upload task keeps running after the activity finishes.
		this.getActivity().finish();
	}

	/**
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.activity_headset_error, null);
		okButton = (Button) root.findViewById(R.id.activity_headset_error_button_ok);
		feedbackButton = (Button) root.findViewById(R.id.activity_headset_error_feekback);
		this.okButton.setOnClickListener(this);
		this.feedbackButton.setOnClickListener(this);
		return root;
	}

	/**
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		// Registered in onStart and unregistered in onStop, so broadcasts are handled only while
		// the fragment is started.
		filter.addAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
		getActivity().registerReceiver(stateReceiver, filter);
	}

	/**
	 * @see android.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		this.getActivity().unregisterReceiver(this.stateReceiver);
	}

	private final class FeedbackUploadTask extends AsyncTask<Void, Void, String>{
		final String url;
		final Context context;

		public FeedbackUploadTask(final String url, final Context context){
			this.url = url;
			this.context = context;
		}

		/**
		 * Returns the response body on HTTP 200 with a body, and null otherwise; every failure,
		 * including thrown ones, is logged and turned into null.
		 */
		protected String postDeviceInfo(){
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpParams params = httpclient.getParams();
				// Connect and read timeouts of 20000 ms, so a stalled server is given up after
				// about 20 s per phase.
				params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

				HttpPost httpRequest = new HttpPost(url);
				List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();

				String imei = SystemServices.getTelephonyManager(context).getDeviceId();
				String mac = SystemServices.getWifiManager(context).getConnectionInfo().getMacAddress();
				// uid is the MD5 of the device id and the Wi-Fi MAC joined together; the
				// "manufacturer" field carries Build.BRAND, not Build.MANUFACTURER.
				values.add(new BasicNameValuePair("uid",DigestUtil.md5(imei+mac)));
				values.add(new BasicNameValuePair("phoneModel",  Build.MODEL));
				values.add(new BasicNameValuePair("manufacturer",  Build.BRAND));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(values, HTTP.UTF_8);
				httpRequest.setEntity(entity);

				HttpResponse response = httpclient.execute(httpRequest);
				StatusLine status = response.getStatusLine();
				if (HttpStatus.SC_OK != status.getStatusCode()) {
					logger.logLine(status.getReasonPhrase());
					return null;
				}
				HttpEntity resultEntity = response.getEntity();
				if (resultEntity == null) {
					return null;
				}
				return EntityUtils.toString(resultEntity);

			} catch (Throwable t) {
				logger.logThrowableLine(t);
				return null;
			} finally {
				// Shuts down the client's connection manager on every path, including the early
				// returns.
				httpclient.getConnectionManager().shutdown();
			}
		}

		protected String runInBackground(final Void... paramArray) {
			return postDeviceInfo();
		}


		protected void showResult(String result){
			super.onPostExecute(result);
			// A null or empty body means the request failed or returned nothing, so no toast is
			// shown.
			if(result == null || "".equals(result)){
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				// Only a reply such as {"code":0} shows the confirmation; any other code is
				// silent, and text that is not a JSON object is logged.
				if(jo.has("code") && jo.getInt("code") == 0){
					// Uses the application context because the activity has normally been finished
					// by the time the reply arrives.
					Toast.makeText(SmartKey.getInstance().getApplicationContext(), R.string.activity_headset_error_response_msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				logger.logThrowable(e);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The framework callbacks only forward to runInBackground and showResult.
			return runInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}



	}
}
