/*
 * Shows a diagnosis page in a WebView and, once the user ticks the agreement box, uploads device
 * details and the newest log file to a server in a background task. The upload first fetches a
 * page only to obtain a cookie. It then posts a multipart form that carries that cookie both as a
 * header and as a form field. The reply becomes a status that decides which toast and dialog
 * appear. The activity also serves as the Comparator that sorts log files, and the one HTTP client
 * created in onCreate is shared by both requests.
 */
package com.dalrivo.platform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class DiagnosisActivity extends AbstractActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AbstractActivity.ActionBarHomeAndUpListener,
		AbstractActivity.ActionBarOverflowListener, Comparator<File> {

	private static final SmartLogger log = LoggerFactory2.getLogger(DiagnosisActivity.class);

	/**
	 * Created in onCreate and used by both requests in SubmitTask, so it must exist before any
	 * submit starts.
	 */
	private DefaultHttpClient httpClient;

	private Button submitButton;
	private WebView webView;
	private CheckBox agreeCheckBox;

	/**
	 * Takes the text after the first colon of the first line of /proc/cpuinfo; for example
	 * "Processor : ARMv7 rev 2" yields "ARMv7 rev 2". Any failure is logged and yields
	 * "<unknown>", including an empty file (readLine returns null) and a line with no colon (index
	 * 1 out of range).
	 */
	public static String readCpuModel() {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			return bufferedReader.readLine().split("\\s*:\\s*")[1];
		} catch (Exception exception) {
			log.logThrowableLine(exception);
			return "<unknown>";
		} finally {
			// The reader stays null if opening failed; an error on close is ignored because the
			// return value is already chosen.
			if (bufferedReader != null)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					// Do nothing
				}
		}
	}

	/**
	 * Never returns null: a missing telephony service, a null device id and any Throwable, such as
	 * a SecurityException without the phone-state permission, all map to "<unknown>".
	 */
	public static String readImei(Context context) {
		try {
			TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
			if (telephonyManager == null) return "<unknown>";
			String imei = telephonyManager.getDeviceId();
			if (imei == null) imei = "<unknown>";
			return imei;
		} catch (Throwable throwable) {
			log.logThrowableLine(throwable);
			return "<unknown>";
		}
	}

	/**
	 * Routes the button and the box to this activity's listeners, so a submit can start only
	 * through onClick and the button's enabled state follows the box.
	 */
	private void initViews() {
		this.submitButton = (Button) super.findViewById(R.id.activity_about_diagnose_submit);
		this.submitButton.setOnClickListener(this);
		this.agreeCheckBox = (CheckBox) super.findViewById(R.id.activity_about_diagnose_button_agree);
		this.agreeCheckBox.setOnCheckedChangeListener(this);
		this.webView = (WebView) super.findViewById(R.id.activity_about_diagnose_web_view);
		this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.webView.loadUrl(super.getString(R.string.activity_about_diagnose_url));
		this.setHomeAndUpListener(this);
	}

	/**
	 * The empty-string argument is passed on by doInBackground, but submitDiagnosis never reads
	 * its params.
	 */
	private void startSubmit() {
		new SubmitTask().execute("");
	}

	/**
	 * The IMEI fills the format specifier in the message resource. The dialog cannot be cancelled,
	 * so its single button is the only way to close it.
	 */
	private void showSuccessDialog() {
		String msg = String.format(
				super.getString(R.string.activity_about_diagnose_dialog_msg),
				readImei(this));
		new AlertDialog.Builder(this)
				.setTitle(R.string.activity_about_problem_diagnosis)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.activity_about_close, new DialogInterface.OnClickListener() {
					// Empty on purpose: the builder's button dismisses the dialog by itself.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	// Newest file first
	public int compareLastModified(File lhs, File rhs) {
		// For example, lhs modified at 2000 and rhs at 1000 gives -1, which puts lhs first.
		// Comparing explicitly avoids casting a long difference to int.
		long lhsModified = lhs.lastModified();
		long rhsModified = rhs.lastModified();
		return rhsModified < lhsModified ? -1 : (rhsModified > lhsModified ? 1 : 0);
	}

	/**
	 * Makes the activity usable as the comparator that Arrays.sort needs in findLatestLogFile.
	 */
	@Override
	public int compare(File lhs, File rhs) {
		return this.compareLastModified(lhs, rhs);
	}

	/**
	 * Joins with commas the names of packages whose flags lack FLAG_SYSTEM, for example "a.b,c.d".
	 * A comma goes only before the second and later names, and with no such packages the result is
	 * an empty string.
	 */
	public String collectInstalledApps() {
		StringBuilder builder = new StringBuilder();
		for (PackageInfo packageInfo : this.getPackageManager().getInstalledPackages(0)) {
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (builder.length() > 0)
					builder.append(",");
				builder.append(packageInfo.packageName);
			}
		}
		return builder.toString();
	}

	/**
	 * Returns the most recently modified entry in .myLog/.kika under external storage. It returns
	 * null when the storage or either folder is missing, when the folder is empty, or when
	 * listFiles fails and returns null.
	 */
	public File findLatestLogFile() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard == null || !sdcard.exists() || !sdcard.isDirectory()) {
			return null;
		} else {
			File topLogDir = new File(sdcard, ".myLog");
			if (!topLogDir.exists() || !topLogDir.isDirectory()) {
				return null;
			} else {
				File logDir = new File(topLogDir, ".kika");
				if (!logDir.exists() || !logDir.isDirectory()) {
					return null;
				} else {
					File[] files = logDir.listFiles();
					if (files == null || files.length <= 0) {
						return null;
					} else {
						// With this activity as comparator, the newest file ends up at index 0.
						Arrays.sort(files, this);
						return files[0];
					}
				}
			}
		}
	}

	/**
	 * Every call to finish plays the slide-out animation, whether it comes from the back key, the
	 * home-and-up button or elsewhere.
	 */
	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_right);
	}

	@Override
	public void onActionBarHomeAndUpClick(View view) {
		this.finish();
	}

	@Override
	public void onActionBarOverFlowButtonClick(View view) {

	}

	/**
	 * The submit button is enabled exactly while the agreement box is ticked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.activity_about_diagnose_button_agree:
				submitButton.setEnabled(isChecked);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_about_diagnose_submit:
				this.startSubmit();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.httpClient = new DefaultHttpClient();
		super.setContentView(R.layout.activity_about_diagnosis);
		this.initViews();

		final String title = super.getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) this.setTitle(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Consumes the back press so the default handling does not act on it; onKeyUp then finishes
	 * once, on release.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Reduces both kinds of reply to a status string in which "0" means success, as showResult
	 * checks. From a status line, 200 gives "0" and any other code gives "1", with the reason
	 * phrase as the message. From JSON, errno and errmsg are read with optString, so a missing key
	 * does not throw.
	 */
	private static final class DiagnosisResponse {

		final String status, message;

		public DiagnosisResponse(StatusLine statusLine) {
			if (statusLine.getStatusCode() == 200) {
				this.status = "0";
			} else this.status = "1";
			this.message = statusLine.getReasonPhrase();
		}

		public DiagnosisResponse(JSONObject jsonObject) {
			this.status = jsonObject.optString("errno");
			this.message = jsonObject.optString("errmsg");
		}
	}


	/**
	 * Runs the two-request upload off the main thread, with a spinner shown before it and
	 * dismissed after it. The outcome is kept in the result field; the String that doInBackground
	 * returns is null on every path.
	 */
	private class SubmitTask extends AsyncTask<String, String, String> {

		private DiagnosisResponse result;
		private ProgressDialog progressDialog;

		/**
		 * Builds the dialog on the first call and reuses it afterwards. Because it is cancelable,
		 * back can dismiss it while the upload keeps running.
		 */
		private void showProgress() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(DiagnosisActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.activity_about_diagnose_submitting));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}

		private void dismissProgress() {
			if (progressDialog != null) progressDialog.cancel();
		}

		/**
		 * Step one reads only the first Set-Cookie header of the GET. For "token=abc123; path=/",
		 * the first field "token=abc123" splits into name and value. A missing header, a field
		 * without '=' (arraycopy then throws) or any network error ends the upload with result
		 * still null.
		 */
		protected String submitDiagnosis(String... params) {
			DiagnosisActivity activity = DiagnosisActivity.this;
			HttpGet httpGet = new HttpGet(activity.getString(R.string.actvity_about_official_url) + "diagnose");
			String[] cookie = new String[2];
			try {
				HttpResponse response = httpClient.execute(httpGet);
				Header header = response.getFirstHeader("Set-Cookie");
				if (header == null) return null;
				String value = header.getValue();
				String[] fields = value.split(";\\s*");
				String[] item = fields[0].split("\\s*=\\s*");
				System.arraycopy(item, 0, cookie, 0, 2);
				// The body is closed unread so the shared client's connection is released before
				// the POST.
				InputStream in = response.getEntity().getContent();
				if (in != null) in.close();
			} catch (Exception exception) {
				log.logThrowableLine(exception);
				return null;
			}
			// Step two sends the cookie value as csrf_test_name, along with the SDK level, IMEI,
			// model, CPU and user packages, all as ISO-8859-1 text.
			try {
				File logFile = activity.findLatestLogFile();

				HttpPost httpPost = new HttpPost(activity.getString(R.string.actvity_about_official_url) + "doDiagnose");
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("csrf_test_name", new StringBody(cookie[1], "text/plain", Charset.forName("ISO-8859-1")));
				entity.addPart("osversion", new StringBody(String.valueOf(Build.VERSION.SDK_INT), "text/plain",
						Charset.forName("ISO-8859-1")));
				entity.addPart("imei", new StringBody(readImei(activity), "text/plain", Charset.forName("ISO-8859-1")));
				entity.addPart("model", new StringBody(Build.MODEL, "text/plain", Charset.forName("ISO-8859-1")));
				entity.addPart("cpu", new StringBody(readCpuModel(), "text/plain", Charset.forName("ISO-8859-1")));
				entity.addPart("apps", new StringBody(collectInstalledApps(), "text/plain",
						Charset.forName("ISO-8859-1")));
				if (logFile != null) {
					// A trailing "bin" in the file name becomes "txt", for example "app.bin"
					// becomes "app.txt". With no log file, the form is sent without this part.
					entity.addPart("log", new FileBody(logFile, logFile.getName().replaceAll("bin$", "txt"), "text/plain",
							"ISO-8859-1"));
				} else {
					log.logLine("Log file doesn't exists");
				}
				httpPost.addHeader("Cookie", cookie[0] + "=" + cookie[1]);
				httpPost.setEntity(entity);
				HttpResponse postResponse = httpClient.execute(httpPost);
				InputStream in = postResponse.getEntity().getContent();
				try {
					// A 200 reply must carry a JSON body. A body that fails to parse throws and
					// leaves result null, which shows the network toast. Any other status code
					// uses the reason phrase.
					StatusLine statusLine = postResponse.getStatusLine();
					if (statusLine.getStatusCode() == 200) {
						this.result = new DiagnosisResponse(new JSONObject(FileUtil.readStream(in)));
					} else {
						this.result = new DiagnosisResponse(statusLine);
					}
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							// Do nothing
						}
				}
			} catch (Exception exception) {
				return null;
			}
			return null;
		}

		/**
		 * Runs on the main thread after the task. A null result shows the check-network toast.
		 * Status "0" shows the success toast and the IMEI dialog. Any other status shows the
		 * server's message.
		 */
		protected void showResult(String result) {
			this.dismissProgress();
			if (this.result == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.activity_about_diagnose_please_check_network),
						Toast.LENGTH_SHORT).show();
			} else if ("0".equals(this.result.status)) {
				Toast.makeText(getApplicationContext(), getString(R.string.activity_about_diagnose_submit_sucess),
						Toast.LENGTH_SHORT).show();
				this.dismissProgress();
				// A screen the user has left can no longer show a dialog.
				if (!isFinishing()) showSuccessDialog();
			} else {
				Toast.makeText(getApplicationContext(), this.result.message, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			return submitDiagnosis(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.showResult(result);
		}

		/**
		 * Shows the spinner on the main thread before doInBackground starts.
		 */
		@Override
		protected void onPreExecute() {
			this.showProgress();
			super.onPreExecute();
		}

	}
}
