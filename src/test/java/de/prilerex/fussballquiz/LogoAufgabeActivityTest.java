/*
 * Robolectric tests of the single-logo quiz screen. Each test opens it with level and logo extras
 * and checks its views and the rows it writes to marken, score, trys and tipps. Answers are typed
 * into the name field and submitted with the check button or the done key. Hint clicks idle the
 * main looper for a second so delayed work finishes. Teardown restores the default locale, on
 * which tips and wiki links depend, and clears UebersichtLevel's static image status.
 */
package de.prilerex.fussballquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoAufgabeActivityTest {

	private final Locale locale = Locale.getDefault();
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
	}

	@After
	public void tearDown() {
		db.close();
		Locale.setDefault(locale);
		UebersichtLevel.bildStatus = 0;
	}

	/**
	 * Reads the first column of the first row as an int, for single-value checks.
	 */
	private int q(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToNext();
		int r = c.getInt(0);
		c.close();
		return r;
	}

	private static LogoAufgabeActivity open(int logo, int level) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LogoAufgabeActivity.class);
		i.putExtra("level", level);
		i.putExtra("logoid", logo);
		return Robolectric.buildActivity(LogoAufgabeActivity.class, i).setup().get();
	}

	private static void answer(Activity a, String s) {
		((EditText) a.findViewById(R.id.etMarkenname)).setText(s);
		a.findViewById(R.id.bCheck).performClick();
	}

	private static void answer(Activity a, String s, int times) {
		for (int i = 0; i < times; i++)
			answer(a, s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(View v) {
		// Returns the resource id the ImageView's drawable was created from, for comparing icons.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling one second lets the hint panel's slide and any posted updates complete before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void solveFromLevelScreenMarksLogoRight() {
		Intent li = new Intent(RuntimeEnvironment.getApplication(), UebersichtLevel.class).putExtra("level", 1);
		ActivityController<UebersichtLevel> lc = Robolectric.buildActivity(UebersichtLevel.class, li).setup();
		View grid = lc.get().findViewById(R.id.scrollView);
		grid.findViewWithTag(Integer.valueOf(1)).performClick();
		Intent i = shadowOf(lc.get()).getNextStartedActivity();
		lc.pause().stop();
		ActivityController<LogoAufgabeActivity> qc = Robolectric.buildActivity(LogoAufgabeActivity.class, i).setup();
		LogoAufgabeActivity quiz = qc.get();
		// A partial, unaccented answer is accepted and the field is replaced by the full name.
		// Solving adds 2 stars to the 10 already there, giving 12, and counts one try.
		answer(quiz, "Bayern Munchen");
		assertEquals(1, q("SELECT isGeloest FROM marken WHERE id = 1"));
		assertEquals(12, q("SELECT sterne FROM score WHERE ID = 1"));
		assertEquals(1, q("SELECT trys FROM trys WHERE ID = 1"));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.llGeloest).getVisibility());
		assertEquals("FC Bayern M\u00fcnchen", text(quiz, R.id.etMarkenname));
		assertEquals("+2", text(quiz, R.id.tvSterne));
		assertEquals("12", text(quiz, R.id.tvAllSterne));
		assertEquals(R.drawable.ok, image(quiz.findViewById(R.id.ivDaumen)));
		quiz.findViewById(R.id.llGeloest).performClick();
		assertTrue(quiz.isFinishing());
		qc.pause().stop().destroy();
		lc.restart().resume();
		// Back on the overview, logo 1's marker at tag 6001 shows richtig.
		assertEquals(R.drawable.richtig, image(grid.findViewWithTag(Integer.valueOf(6001))));
	}

	@Test
	public void doneKeyChecksAnswer() {
		LogoAufgabeActivity quiz = open(2, 1);
		EditText et = (EditText) quiz.findViewById(R.id.etMarkenname);
		et.setText("BVB");
		// Calling onEditorAction with IME_ACTION_DONE exercises the keyboard path instead of the
		// check button.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, q("SELECT isGeloest FROM marken WHERE id = 2"));
		assertEquals("Borussia Dortmund", et.getText().toString());
	}

	@Test
	public void tipsCostStarsAndPoints() {
		// The German locale makes the tip texts come out in German.
		Locale.setDefault(Locale.GERMANY);
		LogoAufgabeActivity quiz = open(1, 1);
		View t1 = quiz.findViewById(R.id.bTip1), t2 = quiz.findViewById(R.id.bTip2);
		click(quiz, R.id.bUseHints);
		assertTrue(t1.isEnabled());
		// Tip 2 stays disabled until tip 1 has been used.
		assertFalse(t2.isEnabled());
		t1.performClick();
		assertEquals("Deutscher Rekordmeister", text(quiz, R.id.tvTip1));
		assertEquals(1, q("SELECT hints FROM score WHERE ID = 1"));
		// The logo's score drops to 93 and then to 83, 10 less for tip 2. Stars fall by 5 per tip,
		// from 10 to 5 to 0.
		assertEquals(93, q("SELECT score FROM marken WHERE id = 1"));
		assertEquals("5", text(quiz, R.id.tvAllSterne));
		assertTrue(t2.isEnabled());
		t2.performClick();
		assertEquals("Heimstadion: Allianz Arena", text(quiz, R.id.tvTip2));
		assertEquals(2, q("SELECT hints FROM score WHERE ID = 1"));
		assertEquals(83, q("SELECT score FROM marken WHERE id = 1"));
		assertEquals("0", text(quiz, R.id.tvAllSterne));
		assertEquals(2, q("SELECT SUM(used) FROM tipps WHERE logoid = 1"));
	}

	@Test
	public void jokerSolvesOrOpensShop() {
		LogoAufgabeActivity quiz = open(3, 1);
		// Using the joker solves the logo and leaves 10 in score.joker, shown as 10 / KOSTEN_JOKER
		// = 1 joker.
		quiz.findViewById(R.id.ivJoker).performClick();
		assertEquals(1, q("SELECT isGeloest FROM marken WHERE id = 3"));
		assertEquals(10, q("SELECT joker FROM score WHERE ID = 1"));
		assertEquals("1", text(quiz, R.id.tvJoker));
		assertEquals("Real Madrid", text(quiz, R.id.etMarkenname));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.llGeloest).getVisibility());

		// 9 is below one joker's cost of 10, so the joker opens the jokers shop for a result and
		// changes nothing.
		db.execSQL("UPDATE score SET joker = 9");
		LogoAufgabeActivity poor = open(4, 1);
		poor.findViewById(R.id.ivJoker).performClick();
		IntentForResult r = shadowOf(poor).getNextStartedActivityForResult();
		assertEquals(InAppPurchase.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(LogoAufgabeActivity.INAPP, r.requestCode);
		assertEquals(0, q("SELECT isGeloest FROM marken WHERE id = 4"));
		assertEquals(9, q("SELECT joker FROM score WHERE ID = 1"));
	}

	private static String wiki(LogoAufgabeActivity quiz) {
		View v = quiz.findViewById(R.id.ivWiki);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		Intent i = shadowOf(quiz).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getData().toString();
	}

	@Test
	public void wikiLinkFollowsLocale() {
		// Logos 1 and 3 are solved first, and on them the wiki icon is asserted visible.
		db.execSQL("UPDATE marken SET isGeloest = 1 WHERE id IN (1, 3)");
		Locale.setDefault(Locale.GERMANY);
		assertEquals("http://de.wikipedia.org/wiki/FC_Bayern_M\u00fcnchen", wiki(open(1, 1)));
		Locale.setDefault(Locale.US);
		assertEquals("http://en.wikipedia.org/wiki/Real_Madrid_CF", wiki(open(3, 1)));
	}

	@Test
	public void hintPanelSlidesOutAndBack() {
		LogoAufgabeActivity quiz = open(1, 1);
		View panel = quiz.findViewById(R.id.rlHints);
		click(quiz, R.id.bUseHints);
		assertTrue(quiz.isHintOut);
		assertTrue(panel.getWidth() > 0);
		// Slid out, the panel moves 84 percent of its width to the left, truncated to an int, e.g.
		// a width of 500 gives -420.
		assertEquals((int) (-panel.getWidth() * .84), panel.getTranslationX(), 0.5);
		assertTrue(quiz.findViewById(R.id.bTip1).isEnabled());
		click(quiz, R.id.bUseHints);
		assertFalse(quiz.isHintOut);
		assertEquals(0f, panel.getTranslationX(), 0);
	}

	@Test
	public void videoBonusAddsStars() {
		LogoAufgabeActivity quiz = open(1, 1);
		quiz.videoBonus();
		// The bonus adds 25 stars to the 10 already there, making 35.
		assertEquals(35, q("SELECT sterne FROM score WHERE ID = 1"));
		assertEquals("35", text(quiz, R.id.tvAllSterne));
	}

	@Test
	public void tenthSolveShowsLevelToast() {
		db.execSQL("UPDATE marken SET isGeloest = 1 WHERE id <= 8");
		// With 8 solved, the ninth solve shows no toast and the tenth shows the nextLevel text,
		// matching level 2 opening at ten.
		answer(open(9, 1), "PSG");
		assertNull(ShadowToast.getLatestToast());
		answer(open(10, 1), "Chelsea");
		TextView t = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nextLevel), t.getText().toString());
	}

	@Test
	public void answerFoldingAndNearMiss() {
		LogoAufgabeActivity quiz = open(1, 1);
		View daumen = quiz.findViewById(R.id.ivDaumen);
		// A blank answer is ignored: the thumb is grey, no try is counted and nothing is stored as
		// the last input.
		answer(quiz, "  ");
		assertEquals(R.drawable.grey, image(daumen));
		assertEquals(0, q("SELECT trys FROM trys WHERE ID = 1"));
		assertEquals(0, q("SELECT length(letzteEingabe) FROM marken WHERE id = 1"));
		answer(quiz, "Bayern Muenche");
		assertEquals(R.drawable.ok_nok, image(daumen));
		// Each near miss costs 2 points (98, then 96) and shows ok_nok. A plain miss costs 5 (91)
		// and shows nok.
		assertEquals(98, q("SELECT score FROM marken WHERE id = 1"));
		answer(quiz, "bayer");
		assertEquals(R.drawable.ok_nok, image(daumen));
		assertEquals(96, q("SELECT score FROM marken WHERE id = 1"));
		answer(quiz, "bay");
		assertEquals(R.drawable.nok, image(daumen));
		assertEquals(91, q("SELECT score FROM marken WHERE id = 1"));
		assertEquals(3, q("SELECT trys FROM trys WHERE ID = 1"));
		assertEquals(1, q("SELECT letzteEingabe = 'bay' FROM marken WHERE id = 1"));
		assertEquals(0, q("SELECT isGeloest FROM marken WHERE id = 1"));

		// Logo 31 in level 11 checks that a hyphenated, unaccented answer still matches.
		answer(open(31, 11), "fc-koln");
		assertEquals(1, q("SELECT isGeloest FROM marken WHERE id = 31"));
	}

	@Test
	public void scoreNeverBelowZero() {
		LogoAufgabeActivity quiz = open(1, 1);
		// 19 misses at 5 points and one near miss leave 3. One more miss would reach -2 but is
		// clamped at 0, and solving at 0 earns +0 stars.
		answer(quiz, "zzzz", 19);
		answer(quiz, "Bayern Muenche");
		assertEquals(3, q("SELECT score FROM marken WHERE id = 1"));
		answer(quiz, "zzzz");
		assertEquals(0, q("SELECT score FROM marken WHERE id = 1"));
		answer(quiz, "FC Bayern");
		assertEquals(quiz.getString(R.string.score, 0), text(quiz, R.id.tvScore));
		assertEquals("+0", text(quiz, R.id.tvSterne));
		assertEquals(10, q("SELECT sterne FROM score WHERE ID = 1"));
	}

	@Test
	public void starBandsAroundSixty() {
		LogoAufgabeActivity quiz = open(1, 1);
		answer(quiz, "zzzz", 8);
		// 8 misses leave 100 - 40 = 60, which still earns +1 star. 7 misses and 3 near misses
		// leave 100 - 35 - 6 = 59, which earns none.
		answer(quiz, "FC Bayern");
		assertEquals(quiz.getString(R.string.score, 60), text(quiz, R.id.tvScore));
		assertEquals("+1", text(quiz, R.id.tvSterne));
		assertEquals(11, q("SELECT sterne FROM score WHERE ID = 1"));

		quiz = open(2, 1);
		answer(quiz, "zzzz", 7);
		answer(quiz, "Borussia Dortmun", 3);
		answer(quiz, "BVB");
		assertEquals(quiz.getString(R.string.score, 59), text(quiz, R.id.tvScore));
		assertEquals("+0", text(quiz, R.id.tvSterne));
		assertEquals(11, q("SELECT sterne FROM score WHERE ID = 1"));
	}

	@Test
	public void tipAvailability() {
		Locale.setDefault(Locale.US);
		// 5 stars pay for exactly one tip. After tip 1, tip 2 is disabled until the panel is
		// closed and reopened, and then it opens the stars shop without using a hint.
		db.execSQL("UPDATE score SET sterne = 5");
		LogoAufgabeActivity quiz = open(1, 1);
		View t2 = quiz.findViewById(R.id.bTip2);
		click(quiz, R.id.bUseHints);
		quiz.findViewById(R.id.bTip1).performClick();
		assertEquals("Record champions of Germany", text(quiz, R.id.tvTip1));
		assertFalse(t2.isEnabled());
		click(quiz, R.id.bUseHints);
		click(quiz, R.id.bUseHints);
		assertTrue(t2.isEnabled());
		t2.performClick();
		IntentForResult r = shadowOf(quiz).getNextStartedActivityForResult();
		assertEquals(InAppPurchaseStars.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(LogoAufgabeActivity.INAPPSTARS, r.requestCode);
		assertEquals(1, q("SELECT hints FROM score WHERE ID = 1"));
		assertEquals("", text(quiz, R.id.tvTip2));

		// Logo 12 has no tips, so both texts read noTip and both buttons stay disabled.
		LogoAufgabeActivity none = open(12, 1);
		String noTip = none.getString(R.string.noTip);
		assertEquals(noTip, text(none, R.id.tvTip1));
		assertEquals(noTip, text(none, R.id.tvTip2));
		click(none, R.id.bUseHints);
		assertFalse(none.findViewById(R.id.bTip1).isEnabled());
		assertFalse(none.findViewById(R.id.bTip2).isEnabled());
	}
}
