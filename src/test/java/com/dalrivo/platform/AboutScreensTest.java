package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

	private final SmartKey app = SmartKey.getInstance();

	private static ListView list(Activity screen, int id) {
		ShadowLooper.idleMainLooper();
		return id == 0 ? (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.activity_body)).getChildAt(0)
				: (ListView) screen.findViewById(id);
	}

	/** Taps row i and returns what it started. */
	private static Intent tap(Activity screen, ListView rows, int i) {
		rows.performItemClick(rows.getChildAt(i), i, i);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theAboutScreenShowsTheVersionAndOpensEachRow() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = about.findViewById(R.id.activity_about_version);
		assertEquals("V2.31", version.getText().toString());
		ListView rows = list(about, R.id.activity_about_list);
		assertEquals(6, rows.getChildCount());

		assertEquals(Intent.ACTION_CHOOSER, tap(about, rows, 0).getAction());
		assertEquals(AboutOfficialAccountActivity.class.getName(), tap(about, rows, 1).getComponent().getClassName());
		assertEquals(app.getString(R.string.activity_about_no_smartkey_url), tap(about, rows, 2).getStringExtra("url"));
		assertEquals(app.getString(R.string.activity_about_buy_url), tap(about, rows, 3).getDataString());
		assertEquals(HelpCenterActivity.class.getName(), tap(about, rows, 4).getComponent().getClassName());
		assertEquals(app.getString(R.string.actvity_about_declare_legal_url), tap(about, rows, 5).getStringExtra("url"));

		// the share row's icon shows the QR code
		View qr = rows.getChildAt(0).findViewById(R.id.activity_about_list_item_icon);
		assertEquals(View.VISIBLE, qr.getVisibility());
		qr.performClick();
		assertEquals(SmartkeyQRCodeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fiveLogoTapsTurnTheFileLogOn() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View logo = about.findViewById(R.id.activity_about_logo);
		for (int i = 0; i < 4; i++) {
			logo.performClick();
		}
		assertFalse(SmartKey.isFileLogOn());
		logo.performClick();
		assertTrue(SmartKey.isFileLogOn());
		assertEquals("V2.31 √", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
	}

	@Test
	public void theOfficialAccountsCopyTheWechatIdAndOpenTheirPages() {
		AboutOfficialAccountActivity accounts = Robolectric.buildActivity(AboutOfficialAccountActivity.class).setup().get();
		ListView rows = list(accounts, 0);
		assertEquals(4, rows.getChildCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(app.getString(R.string.activity_about_official_weixin_id), clipboard.getText().toString());
		assertEquals(app.getString(R.string.activity_about_official_weixin_copied), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.actvity_about_official_weibo_url), tap(accounts, rows, 1).getDataString());
		assertEquals(app.getString(R.string.actvity_about_official_url), tap(accounts, rows, 2).getDataString());
		assertEquals(app.getString(R.string.activity_about_bbs_url), tap(accounts, rows, 3).getDataString());
	}

	private DiagnosisActivity diagnosisFromTheHelpCentre() {
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		ListView rows = list(help, 0);
		assertEquals(app.getString(R.string.activity_about_faq_url), tap(help, rows, 0).getStringExtra("url"));
		Intent diagnosis = tap(help, rows, 1);
		return Robolectric.buildActivity(DiagnosisActivity.class, diagnosis).setup().get();
	}

	/** Submits once the agree box is ticked, leaves the screen if asked, and waits for the answer's toast. */
	private String submit(DiagnosisActivity diagnosis, boolean leave) throws Exception {
		View submit = diagnosis.findViewById(R.id.activity_about_diagnose_submit);
		assertFalse(submit.isEnabled());
		diagnosis.findViewById(R.id.activity_about_diagnose_button_agree).performClick();
		assertTrue(submit.isEnabled());
		ShadowToast.reset();
		submit.performClick();
		if (leave) {
			diagnosis.finish();
		}
		for (int wait = 0; ShadowToast.getTextOfLatestToast() == null && wait < 100; wait++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aDiagnosisReportReachesTheServer() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		File logs = new File(Environment.getExternalStorageDirectory(), ".myLog/.kika");
		logs.mkdirs();
		FileOutputStream log = new FileOutputStream(new File(logs, "today.bin"));
		log.write("headset hook pressed".getBytes("UTF-8"));
		log.close();
		StubServer.start();
		try {
			DiagnosisActivity diagnosis = diagnosisFromTheHelpCentre();
			assertEquals("诊断信息已提交", submit(diagnosis, false));
			Map<String, String> report = StubServer.received("/doDiagnose").get(0);
			assertEquals("860000000000001", report.get("imei"));
			assertEquals("headset hook pressed", report.get("log"));
			assertEquals("today.txt", report.get("log.filename"));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("860000000000001"));

			// a screen left before the answer only toasts it
			ShadowDialog.reset();
			assertEquals("诊断信息已提交", submit(diagnosisFromTheHelpCentre(), true));
			assertFalse(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("860000000000001"));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void withoutAnAnswerTheDiagnosisAsksToCheckTheNetwork() throws Exception {
		DiagnosisActivity diagnosis = diagnosisFromTheHelpCentre();
		assertEquals("提交失败，请检查网络", submit(diagnosis, false));
		List<Map<String, String>> none = StubServer.received("/doDiagnose");
		assertTrue(none.isEmpty());
	}
}
