/*
 * Robolectric tests that play rounds from the menu through Examples and Calc. A test clicks a menu
 * button, builds the Examples activity from the intent it started, draws its root view onto a
 * recording Screen canvas, advances the main looper by Examples.time until Examples starts Calc,
 * then types digits and presses Enter. The activities pass state through static fields of
 * MemActivity and Examples (example, level, i, sc, time, nsum, elem_count, element), which the
 * tests read and also set to force a case. Each next activity is built by the test from the
 * recorded intent, since started activities are only recorded, not run.
 */
package free.mem.rivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays games from MemActivity's menu; drawing onto a canvas and the looper stand in for the screen and time. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** A phone screen that records the drawables drawn on it by name. */
	static class Screen extends Canvas {
		/**
		 * Names of the drawables in drawing order, without the background "field", so its size is
		 * the number of elements in the set.
		 */
		final List<String> drawn = new ArrayList<>();

		Screen() {
			super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bm, float left, float top, Paint paint) {
			// Robolectric records the resource id each bitmap was decoded from, which gives names
			// such as "d…", "s…" or "b…".
			String name = RuntimeEnvironment.getApplication().getResources()
					.getResourceEntryName(shadowOf(bm).getCreatedFromResId());
			if (!name.equals("field")) drawn.add(name);
			super.drawBitmap(bm, left, top, paint);
		}
	}

	private MemActivity menu;

	@Before
	public void openMenu() {
		// Every media source reports a 200 ms duration and no preparation delay, so the sounds the
		// activities play have media info to load.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// setup() takes the menu through create, start and resume, so its click listeners are in
		// place.
		menu = Robolectric.buildActivity(MemActivity.class).setup().get();
	}

	/**
	 * The click runs startGame, which resets the shared state and starts Examples; the returned
	 * controller lets a test pause and resume the round.
	 */
	private ActivityController<Examples> choose(int game) {
		menu.findViewById(game).performClick();
		return Robolectric.buildActivity(Examples.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/**
	 * Child 0 of the content frame is the activity's root view. Values set before the draw, such
	 * as level and i, change what is drawn and Examples.time, so a test must set them before
	 * calling this.
	 */
	private static Screen draw(Examples examples) {
		Screen screen = new Screen();
		((ViewGroup) examples.findViewById(android.R.id.content)).getChildAt(0).draw(screen);
		return screen;
	}

	/**
	 * Moves the looper clock forward and runs the delayed tasks that fall due within it.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits the round's time and opens the Calc it starts. */
	private static Calc open(Examples examples) {
		idle(Examples.time);
		return Robolectric.buildActivity(Calc.class, shadowOf(examples).getNextStartedActivity()).setup().get();
	}

	/**
	 * Draws before waiting, as every round here is drawn before it opens Calc.
	 */
	private static Calc calc(Examples examples) {
		draw(examples);
		return open(examples);
	}

	/**
	 * Keypad buttons are found by their id names Number0 to Number9, one click per digit.
	 */
	private static void type(Calc calc, String digits) {
		for (char digit : digits.toCharArray()) {
			calc.findViewById(calc.getResources().getIdentifier("Number" + digit, "id", calc.getPackageName())).performClick();
		}
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** Answers and returns the next round, or null when the game ended. */
	private static Examples answer(Calc calc, boolean right) {
		// Dominoes (example 1) are answered with Examples.nsum and the other types with
		// elem_count; a wrong answer adds 1 so it can never equal the right count.
		int count = Examples.example == 1 ? Examples.nsum : Examples.elem_count;
		type(calc, "" + (right ? count : count + 1));
		calc.findViewById(R.id.Enter).performClick();
		Intent next = shadowOf(calc).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(Examples.class, next).setup().get();
	}

	/**
	 * Answers every round right until Calc starts no next round. At level 1 each right answer adds
	 * 50 towards 250, so five rounds win, and the returned Calc is the one showing the end dialog.
	 */
	private Calc winDominoes() {
		Examples examples = choose(R.id.Domino).get();
		Calc calc = calc(examples);
		while ((examples = answer(calc, true)) != null) calc = calc(examples);
		return calc;
	}

	@Test
	public void roundDrawsEveryTypeAtEveryLevelThenOpensCalc() {
		Examples examples = choose(R.id.Balls).get();
		draw(examples);
		// One millisecond before Examples.time nothing has started; at the full time Calc starts
		// and Examples finishes.
		idle(Examples.time - 1);
		assertNull(shadowOf(examples).getNextStartedActivity());
		idle(1);
		assertEquals(Calc.class.getName(), shadowOf(examples).getNextStartedActivity().getComponent().getClassName());
		assertTrue(examples.isFinishing());
		int[] games = {R.id.Domino, R.id.Sticks, R.id.Balls, R.id.Mixed};
		// Rows 0 to 3 give the smallest and largest number of drawn elements for dominoes at
		// levels 1 to 4, rows 4 to 7 for sticks and balls. For example, balls at level 2 use
		// counts[4 + 2 - 1] = {5, 11}.
		int[][] counts = {{2, 2}, {3, 3}, {4, 4}, {4, 4}, {2, 8}, {5, 11}, {8, 17}, {8, 17}};
		for (int game : games) {
			for (int level = 1; level <= 4; level++) {
				examples = choose(game).get();
				// Set after the click, because startGame resets level to the saved one, and before
				// the draw that uses it.
				MemActivity.level = level;
				Screen screen = draw(examples);
				// For Mixed, Examples.example holds the type chosen for this round, so the row and
				// prefix follow what was actually drawn.
				int[] range = counts[(Examples.example == 1 ? 0 : 4) + level - 1];
				assertTrue(screen.drawn.size() >= range[0] && screen.drawn.size() <= range[1]);
				assertTrue(screen.drawn.get(0).startsWith(new String[]{"d", "s", "b"}[Examples.example - 1]));
			}
		}
	}

	@Test
	public void aRedrawKeepsTheSetAndItsAnswerAndStartsOneCalc() throws Exception {
		Examples examples = choose(R.id.Balls).get();
		List<String> first = draw(examples).drawn;
		int count = Examples.elem_count;
		// Wall-clock time passes between the two draws; the second must still show the same
		// elements and keep the same answer.
		Thread.sleep(2);
		idle(1);
		assertEquals(first, draw(examples).drawn);
		assertEquals(count, Examples.elem_count);
		// Two draws still start only one Calc: the second read of the next started intent finds
		// none.
		idle(Examples.time);
		assertTrue(shadowOf(examples).getNextStartedActivity() != null);
		assertNull(shadowOf(examples).getNextStartedActivity());
	}

	@Test
	public void pausedRoundDoesNotSwitchAndResumedWaitsAFullDelay() {
		ActivityController<Examples> round = choose(R.id.Sticks);
		draw(round.get());
		// While paused, a full Examples.time passes without a switch; after resume the round again
		// waits the whole time.
		round.pause();
		idle(Examples.time);
		assertNull(shadowOf(round.get()).getNextStartedActivity());
		round.resume();
		idle(Examples.time - 1);
		assertNull(shadowOf(round.get()).getNextStartedActivity());
		idle(1);
		assertEquals(Calc.class.getName(), shadowOf(round.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keypadAppendsDigitsAndClearDropsTheLast() {
		Calc calc = calc(choose(R.id.Domino).get());
		type(calc, "907");
		assertEquals("907", text(calc.findViewById(R.id.Result)));
		calc.findViewById(R.id.Clear).performClick();
		assertEquals("90", text(calc.findViewById(R.id.Result)));
		// The first two presses empty "90" and the third, on an empty answer, leaves it empty.
		for (int n = 0; n < 3; n++) calc.findViewById(R.id.Clear).performClick();
		assertEquals("", text(calc.findViewById(R.id.Result)));
	}

	@Test
	public void enterIgnoresAnEmptyAnswer() {
		Calc calc = calc(choose(R.id.Domino).get());
		String question = text(calc.findViewById(R.id.Question));
		// With no digits typed, Enter changes no question, counts no score or error and starts
		// nothing.
		calc.findViewById(R.id.Enter).performClick();
		assertEquals(question, text(calc.findViewById(R.id.Question)));
		assertEquals(0, MemActivity.sc + MemActivity.errors);
		assertNull(shadowOf(calc).getNextStartedActivity());
		assertFalse(calc.isFinishing());
	}

	@Test
	public void rightAnswerScoresAndStartsTheNextRound() {
		Calc calc = calc(choose(R.id.Sticks).get());
		assertTrue(answer(calc, true) != null);
		// 50 is the bonus set by startGame and 250 is bonusmax below level 4; i counts the rounds
		// played.
		assertEquals("Right! 50/250", text(calc.findViewById(R.id.Question)));
		assertEquals(1, MemActivity.i);
		assertTrue(calc.isFinishing());
	}

	@Test
	public void wrongAnswerCountsAnErrorOnTheErrorBackground() {
		Calc calc = calc(choose(R.id.Balls).get());
		assertTrue(answer(calc, false) != null);
		// One error out of errorsmax 3, shown on the error background color; the score stays 0.
		assertEquals("Wrong! 1/3", text(calc.findViewById(R.id.Question)));
		assertEquals(calc.getColor(R.color.background_error),
				((ColorDrawable) calc.findViewById(R.id.calc_back).getBackground()).getColor());
		assertEquals(0, MemActivity.sc);
		assertTrue(calc.isFinishing());
	}

	@Test
	public void winSavesTheNextLevelAndItsDialogClosesCalc() {
		Calc calc = winDominoes();
		ScoreModel scoreModel = new ScoreModel(calc, null);
		// Winning level 1 saves level 2 and a score of 0, while the dialog shows the 250 reached.
		assertEquals(2, scoreModel.getLevel(1));
		assertEquals(0, scoreModel.getValue(1));
		scoreModel.close();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Victory!\nYou move up to the next level.\nLevel 2", text(dialog.findViewById(R.id.end_text)));
		assertEquals("Score: 250", text(dialog.findViewById(R.id.end_balans)));
		assertFalse(calc.isFinishing());
		// Calc stays open until the dialog's root layout is tapped.
		dialog.findViewById(R.id.layout_root).performClick();
		assertTrue(calc.isFinishing());
	}

	@Test
	public void nextGameStartsAtTheLevelTheWinSaved() {
		winDominoes();
		// The saved level 2 is read back by startGame; dominoes at level 2 draw exactly 3, as in
		// the counts table.
		assertEquals(3, draw(choose(R.id.Domino).get()).drawn.size());
		assertEquals(2, MemActivity.level);
	}

	@Test
	public void interstitialShowsWhenTheEndDialogIsTapped() {
		Examples examples = choose(R.id.Sticks).get();
		while (examples != null) examples = answer(calc(examples), false);
		assertTrue(MemActivity.interstitialAd.isReady());
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_root).performClick();
		assertFalse(MemActivity.interstitialAd.isReady());
	}

	@Test
	public void gameOverSavesTheScoreOnlyWhenItBeatsTheStoredOne() {
		ScoreModel scoreModel = new ScoreModel(menu, null);
		// Balls start with a stored score of 100 at level 2.
		scoreModel.add(3, 2, 100);
		// The first game scores 3 × 50 = 150, beats 100 and is saved; the second ends at 0, so 150
		// stays. Neither reaches 250, and the saved level stays 2.
		boolean[][] games = {{true, true, true, false, false, false}, {false, false, false}};
		for (boolean[] answers : games) {
			Examples examples = choose(R.id.Balls).get();
			Calc calc = null;
			// calc keeps the last Calc, whose end dialog is tapped below.
			for (boolean right : answers) examples = answer(calc = calc(examples), right);
			assertEquals("Game over\nToo many wrong answers.", text(ShadowDialog.getLatestDialog().findViewById(R.id.end_text)));
			assertEquals(150, scoreModel.getValue(3));
			assertEquals(2, scoreModel.getLevel(3));
			ShadowDialog.getLatestDialog().findViewById(R.id.layout_root).performClick();
			assertTrue(calc.isFinishing());
		}
		scoreModel.close();
	}

	@Test
	public void questionAndRightCountFollowTheDrawnSetAndItsElement() throws Exception {
		for (int game : new int[]{R.id.Domino, R.id.Sticks, R.id.Balls}) {
			// seen gets bit 1 for a round with element 0 (count every element) and bit 2 for
			// element > 0 (count only elements whose second name digit equals it). Dominoes expect
			// only the first kind, sticks and balls both, within 100 rounds.
			int want = game == R.id.Domino ? 1 : 3, seen = 0;
			for (int n = 0; n < 100 && seen != want; n++) {
				Thread.sleep(2);
				Examples examples = choose(game).get();
				Screen screen = draw(examples);
				seen |= Examples.element > 0 ? 2 : 1;
				int count = 0;
				for (String name : screen.drawn) {
					// A domino named like "d23" counts its two digits, 2 + 3 = 5.
					if (name.startsWith("d")) count += name.charAt(1) - '0' + name.charAt(2) - '0';
					else if (Examples.element == 0 || name.charAt(1) - '0' == Examples.element) count++;
				}
				// The question is the string resource named by the type letter plus the element,
				// for example "s" or "s2".
				String key = screen.drawn.get(0).charAt(0) + (Examples.element > 0 ? "" + Examples.element : "");
				Calc calc = open(examples);
				assertEquals(calc.getString(calc.getResources().getIdentifier(key, "string", calc.getPackageName())),
						text(calc.findViewById(R.id.Question)));
				type(calc, "" + count);
				calc.findViewById(R.id.Enter).performClick();
				assertTrue(text(calc.findViewById(R.id.Question)).startsWith("Right!"));
			}
			assertEquals(want, seen);
		}
	}

	@Test
	public void displayTimeStepsDownWithIAndLevelFour() {
		// Each row is {i, level, expected time}: time falls from 4000 at i = 3 to 2000 at i = 13
		// whatever the level below 4, and level 4 gives 2000 already at i = 0. bonusmax is 1000 at
		// level 4, else 250.
		int[][] steps = {{3, 1, 4000}, {4, 2, 3500}, {7, 3, 3000}, {10, 1, 2500}, {13, 2, 2000}, {0, 4, 2000}};
		for (int game : new int[]{R.id.Domino, R.id.Sticks, R.id.Balls}) {
			for (int[] step : steps) {
				Examples examples = choose(game).get();
				MemActivity.i = step[0];
				MemActivity.level = step[1];
				draw(examples);
				assertEquals(step[2], Examples.time);
				assertEquals(step[1] == 4 ? 1000 : 250, MemActivity.bonusmax);
			}
		}
	}

	@Test
	public void aScoreThatStepsPastBonusmaxDoesNotWin() {
		Calc calc = calc(choose(R.id.Domino).get());
		// 225 + 50 = 275 passes 250 without equalling it, and the game goes on with no end dialog.
		MemActivity.sc = 225;
		assertTrue(answer(calc, true) != null);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
