package com.qihoo360.smartkey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.smartkey.gui.TutorialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start command: starts the app as a phone's launcher does and follows the activities it
 * starts, printing each screen's activity and texts and writing its picture to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void startsFromTheLauncher() throws Exception {
		// the replacement for the servers the app talks to
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		Intent intent = launcher.setComponent(new ComponentName(app, info.activityInfo.name))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SCREENS.mkdirs();

		List<String> shown = new ArrayList<String>();
		for (int step = 1; intent != null && step <= 10; step++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			System.out.println("Screen " + step + ": " + type.getName() + (activity.isFinishing() ? " (finished at once)" : ""));
			if (!activity.isFinishing()) {
				View root = activity.getWindow().getDecorView();
				for (String text : texts(root, new ArrayList<String>())) {
					System.out.println("    text: " + text);
				}
				File picture = new File(SCREENS, step + "-" + type.getSimpleName() + ".png");
				write(root, picture);
				System.out.println("    picture: " + picture.getAbsolutePath());
				shown.add(type.getName());
			}
			intent = shadowOf(app).getNextStartedActivity();
		}

		StubServer.stop();
		assertTrue(shown.contains(TutorialActivity.class.getName()));
		assertTrue(new File(SCREENS, "2-TutorialActivity.png").length() > 0);
	}

	private static List<String> texts(View view, List<String> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), found);
			}
		}
		return found;
	}

	private static void write(View root, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
