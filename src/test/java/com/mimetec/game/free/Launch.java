/*
 * Runs the app end to end under Robolectric, with native graphics on a 360x640 dp screen. It
 * starts the local ad server and launches the package's launcher activity. It then lets the main
 * looper run for about four seconds of wall time and brings up every activity the app started
 * meanwhile. show builds each activity, draws its decor view into a PNG under target/screens/ and
 * hands the view tree to printTexts. Log lines under two tags are echoed at the end, and the
 * server is stopped last.
 */
package com.mimetec.game.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

/**
 * The start command (mvn -B -q test -Dtest=Launch): starts the ad server stand-in, opens the
 * launcher activity, runs the main looper for a few seconds, then writes a screenshot of each screen
 * the run opened to target/screens/ and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(intent);
		// Idling in 50 ms steps for about 4000 ms of real time lets work that other threads post
		// to the main looper during that time run; one idle call would run only what is queued at
		// that moment.
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// getNextStartedActivity removes each intent it returns, so the loop ends once every
		// recorded start has been shown; activities that these start in turn are shown as well.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			show(intent);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("ActivityStart") || item.tag.equals("StartAppSDK")) {
				System.out.println("log " + item.tag + ": " + item.msg);
			}
		}
		server.stop();
	}

	private void show(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this depends on setup and the idle
		// above having laid the window out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named by the activity's simple class name, so a second start of the same
		// activity overwrites the first screenshot.
		File file = new File("target/screens/" + type.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + type.getSimpleName() + " (" + file + ")");
		printTexts(root);
	}

	/**
	 * Walks depth first and drops a view with its whole subtree unless it is VISIBLE; a TextView
	 * with text prints that text, otherwise a view with a content description prints it in
	 * brackets.
	 */
	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
