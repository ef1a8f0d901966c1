/*
 * Drives the game screen through its views the way a player does. Preferences pick the rules and
 * colour, taps on board fields make moves, and the main looper is advanced by the computer's delay
 * so it replies. The helpers reach into the activity's board array, fields and legal move list, so
 * positions can be set directly and moves picked from the generated list. The tests cover a new
 * game from the menu, counting wins and losses, restarting after settings change, and random play
 * to the end for each rule set and colour.
 */
package com.mimetec.game.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mimetec.game.free.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The game screen driven by taps, as the player uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGameTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("NewCheckersPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * These are the two keys the game reads when it is set up: the rule set number and the
	 * player's colour index.
	 */
	private void choose(int rules, int color) {
		prefs().edit().putInt("GameIndex", rules).putInt("ColorIndex", color).commit();
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Squares are numbered row*n+col, so with n=10 square 47 is row 4, column 7; a move's path
	 * taps the piece first, then each landing square in order.
	 */
	private static void tap(ActivityGame game, int... squares) {
		for (int sq : squares) {
			game.fields[sq / game.rules.n][sq % game.rules.n].performClick();
		}
	}

	/**
	 * Advancing the clock by exactly the computer's delay runs its posted reply; without this the
	 * computer's turn stays pending.
	 */
	private static void computerPlays() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityGame.COMPUTER_DELAY));
	}

	private static String status(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Puts the pieces ("row*n+col=code") on an empty board, the player to move. */
	private static void position(ActivityGame game, String... pieces) {
		// Every square is cleared to -1 first, so only the listed pieces remain; codes follow
		// CheckersRulesTest: 0 white man, 1 white king, 2 black man, 3 black king.
		for (int[] row : game.rules.b) {
			Arrays.fill(row, -1);
		}
		for (String p : pieces) {
			int sq = Integer.parseInt(p.split("=")[0]);
			game.rules.b[sq / game.rules.n][sq % game.rules.n] = Integer.parseInt(p.split("=")[1]);
		}
		// startTurn after forcing the turn regenerates the legal moves; the loss case below relies
		// on it ending the game at once when the player has none.
		game.rules.turn = game.playerColor;
		game.startTurn();
	}

	@Test
	public void newGameFromMenuShowsStoredChoicesAndComputerAnswers() {
		choose(2, 1);
		Robolectric.setupActivity(ActivityStart.class).findViewById(R.id.btnNewGame).performClick();
		ActivityGame game = Robolectric.buildActivity(ActivityGame.class, nextStarted()).setup().get();

		TableLayout board = (TableLayout) game.findViewById(R.id.tlGameBoard);
		// Rule set 2 gives a 10x10 board; colour index 1 puts black men (code 2) in the player's
		// bottom-left corner and white at the top.
		assertEquals(10, board.getChildCount());
		assertEquals(10, ((TableRow) board.getChildAt(9)).getChildCount());
		assertEquals(2, game.fields[9][0].color);
		assertEquals(0, game.fields[0][1].color);
		// International: white, the computer, moves first.
		assertEquals(app.getString(R.string.game_computer_move), status(game, R.id.tvGameStatus));
		computerPlays();
		assertEquals(app.getString(R.string.game_your_move), status(game, R.id.tvGameStatus));

		// After the tap the piece's colour code stands on its first landing square and the turn
		// passes to 0, the computer's side.
		CheckersRules.Move m = game.legal.get(0);
		tap(game, m.path);
		int to = m.path[1];
		assertEquals(2, game.fields[to / 10][to % 10].color);
		assertEquals(0, game.rules.turn);
		computerPlays();
		assertEquals(1, game.rules.turn);
		assertFalse(game.legal.isEmpty());
	}

	@Test
	public void winAndLossAreCountedAndShown() {
		ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
		// Russian, white: a double capture tapped square by square takes the last pieces.
		position(game, "40=0", "33=2", "19=2");
		tap(game, 40, 26);
		assertTrue(game.fields[4][1].was);
		assertNotNull(game.fields[4][1].getDrawable());
		assertEquals(0, game.fields[3][2].color);
		tap(game, 12);
		assertEquals(app.getString(R.string.game_won), status(game, R.id.tvGameStatus));
		assertEquals(ActivityBest.class.getName(), nextStarted().getComponent().getClassName());
		// The win also starts the best-results screen and vibrates, since vibration has not been
		// switched off yet in this test.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Vibrate off; the player's only man is blocked.
		game.findViewById(R.id.ivGameVibrate).performClick();
		assertFalse(MyStaff.getVibrateSettings(app));
		ShadowVibrator.reset();
		// The white man on 8 (row 1, column 0) faces the black man on 1 (row 0, column 1) with the
		// board edge beyond, so it has no move and the game is lost.
		position(game, "8=0", "1=2");
		assertEquals(app.getString(R.string.game_lost), status(game, R.id.tvGameStatus));
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The win's intent was taken above, so this one is from the loss; the screen counts both
		// games of this test.
		ActivityController<ActivityBest> best = Robolectric.buildActivity(ActivityBest.class, nextStarted()).setup();
		assertEquals(app.getString(R.string.best_won, 1), status(best.get(), R.id.tvBestWon));
		assertEquals(app.getString(R.string.best_lost, 1), status(best.get(), R.id.tvBestLost));
		best.get().findViewById(R.id.ivBestMenu).performClick();
		assertTrue(best.get().isFinishing());
	}

	@Test
	public void settingsChangedFromTheGameRestartIt() {
		ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class).setup();
		ActivityGame game = controller.get();
		tap(game, game.legal.get(0).path);
		game.findViewById(R.id.ivGameSettings).performClick();
		// The game is paused while settings is on top; its resume is where the changed settings
		// take effect, as the asserts after it show.
		controller.pause();
		Intent intent = nextStarted();
		assertFalse(intent.getExtras().getBoolean("fromMenu"));

		ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup();
		settings.get().findViewById(R.id.btnSettGame4).performClick();
		settings.get().findViewById(R.id.ivSettCheckBlack).performClick();
		settings.pause().stop();
		// A change made in settings opened from the game sets this static flag; the game's resume
		// clears it and starts over with rule set 4.
		assertTrue(ActivityGame.NeedRestart);
		controller.resume();

		assertFalse(ActivityGame.NeedRestart);
		assertEquals(4, game.gameIndex);
		assertEquals(2, game.fields[7][0].color);
		// English: black, the player, moves first in the new game.
		assertEquals(1, game.rules.turn);
		assertEquals(app.getString(R.string.game_your_move), status(game, R.id.tvGameStatus));
	}

	@Test
	public void everyRuleSetAndColourPlaysToTheEnd() {
		// Fixed seeds make the random play repeatable, and the game's own random is seeded per
		// combination, so a failing rules and colour pair plays the same way again.
		Random random = new Random(7);
		for (int rules = 1; rules <= 5; rules++) {
			for (int color = 0; color < 2; color++) {
				choose(rules, color);
				ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
				game.random = new Random(rules * 2 + color);
				// 500 rounds bound each game; all 10 combinations must end within them, and each
				// end counts once as a win or a loss, giving 10 in total.
				for (int i = 0; i < 500 && !game.gameOver; i++) {
					computerPlays();
					if (!game.gameOver) {
						tap(game, game.legal.get(random.nextInt(game.legal.size())).path);
					}
				}
				assertTrue("rules " + rules + " colour " + color, game.gameOver);
			}
		}
		assertEquals(10, prefs().getInt(ActivityBest.KEY_WON, 0) + prefs().getInt(ActivityBest.KEY_LOST, 0));
	}
}
