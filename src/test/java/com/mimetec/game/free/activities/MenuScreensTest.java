/*
 * Checks the menu, settings and help screens by clicking their views and reading back the intent
 * each click records. It also reads the shared preferences that settings writes and the static
 * restart flag on the game screen. The settings screen is built from an intent whose fromMenu
 * extra decides whether it reports changes to the game. Settings are written only when the screen
 * stops, and only the keys that changed. The last tests cover the closing intent helper and the
 * game's sound toggle.
 */
package com.mimetec.game.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mimetec.game.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The menu, settings and help screens: where their buttons lead and what settings stores.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Returns the next intent the app started, which removes it from Robolectric's queue, or null
	 * if the click started nothing.
	 */
	private Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/**
	 * fromMenu false stands for settings opened from the game screen; as the restart test shows, a
	 * change made from the menu leaves ActivityGame.NeedRestart false.
	 */
	private ActivityController<ActivitySettings> settings(boolean fromMenu) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySettings.class);
		intent.putExtra("fromMenu", fromMenu);
		return Robolectric.buildActivity(ActivitySettings.class, intent).setup();
	}

	private SharedPreferences stored() {
		// Mode 0 is Context.MODE_PRIVATE; this is the same file the game test writes its choices
		// to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("NewCheckersPreferences", 0);
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		ActivityStart menu = Robolectric.setupActivity(ActivityStart.class);

		assertOpens(ActivityGame.class, tap(menu, R.id.btnNewGame));
		Intent settings = tap(menu, R.id.btnSettings);
		assertOpens(ActivitySettings.class, settings);
		assertTrue(settings.getExtras().getBoolean("fromMenu"));
		assertOpens(ActivityHelp.class, tap(menu, R.id.btnHelp));
		Intent moreApps = tap(menu, R.id.tvStartMoreApps);
		assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
		assertEquals(Uri.parse("https://play.google.com"), moreApps.getData());
	}

	@Test
	public void settingsStoreTheTappedRuleAndColourWhenTheScreenStops() {
		ActivityController<ActivitySettings> controller = settings(true);
		ActivitySettings screen = controller.get();
		screen.findViewById(R.id.btnSettGame3).performClick();
		screen.findViewById(R.id.ivSettCheckBlack).performClick();
		// Taps alone write nothing; the key appears only after the screen stops.
		assertFalse(stored().contains("GameIndex"));

		controller.pause().stop();

		// After the stop the screen reports rule set 3 and colour 1 and is finishing.
		assertEquals(3, ActivitySettings.getGameIndex(screen));
		assertEquals(1, ActivitySettings.getColorIndex(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingsWriteOnlyTheChangedKeys() {
		ActivityController<ActivitySettings> controller = settings(true);
		controller.get().findViewById(R.id.btnSettGame2).performClick();
		controller.pause().stop();

		assertEquals(2, stored().getInt("GameIndex", 0));
		// Only the rule button was tapped, so ColorIndex stays absent rather than being stored
		// with its old value.
		assertFalse(stored().contains("ColorIndex"));
	}

	@Test
	public void settingsOpenedFromTheGameTellItWhetherToRestart() {
		// A stop with no change clears a flag left set earlier, so the flag reflects only the last
		// settings visit.
		ActivityGame.NeedRestart = true;
		settings(false).pause().stop();
		assertFalse(ActivityGame.NeedRestart);

		ActivityController<ActivitySettings> controller = settings(false);
		controller.get().findViewById(R.id.ivSettCheckBlack).performClick();
		controller.pause().stop();
		assertTrue(ActivityGame.NeedRestart);

		// The flag is reset before the menu case, so the final assertFalse shows that a change
		// made from the menu does not set it.
		ActivityGame.NeedRestart = false;
		controller = settings(true);
		controller.get().findViewById(R.id.btnSettGame5).performClick();
		controller.pause().stop();
		assertFalse(ActivityGame.NeedRestart);
	}

	@Test
	public void settingsIconsPlayHelpAndClose() {
		ActivitySettings screen = settings(true).get();
		screen.findViewById(R.id.btnSettGame4).performClick();
		assertOpens(ActivityHelp.class, tap(screen, R.id.ivSettingsHelp));
		// The chosen rule set 4 is still reported after the play icon starts the game, and the
		// settings screen finishes on the way.
		assertOpens(ActivityGame.class, tap(screen, R.id.ivSettingsPlayers));
		assertEquals(4, ActivitySettings.getGameIndex(screen));
		assertTrue(screen.isFinishing());

		screen = settings(true).get();
		screen.findViewById(R.id.ivSettingsMenu).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpPlayStartsTheGameAndMenuCloses() {
		ActivityHelp help = Robolectric.setupActivity(ActivityHelp.class);
		assertOpens(ActivityGame.class, tap(help, R.id.ivHelpPlayers));
		// Help stays open after starting the game; only its menu icon finishes it.
		assertFalse(help.isFinishing());
		help.findViewById(R.id.ivHelpMenu).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void startClosingOpensTheMenuWithTheClosingExtra() {
		MyStaff.startClosing(RuntimeEnvironment.getApplication());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertOpens(ActivityStart.class, intent);
		// The closing extra is read as an int, 1 here.
		assertEquals(1, intent.getExtras().getInt("closing"));
	}

	@Test
	public void soundIconSwitchesTheSoundOffAndOn() {
		ActivityGame game = Robolectric.setupActivity(ActivityGame.class);
		android.widget.ImageView icon = game.findViewById(R.id.ivGameSound);
		// Sound lives in a separate preferences file named after the package, not in the file the
		// settings screen uses.
		SharedPreferences sound = game.getSharedPreferences(game.getPackageName(), 0);

		game.findViewById(R.id.llGameSound).performClick();
		assertFalse(sound.getBoolean("isSound", true));
		// Each click flips isSound and swaps the icon between the platform's silent and sound-on
		// drawables, checked by resource id.
		assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(icon.getDrawable()).getCreatedFromResId());
		game.findViewById(R.id.llGameSound).performClick();
		assertTrue(sound.getBoolean("isSound", false));
		assertEquals(android.R.drawable.ic_lock_silent_mode_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
