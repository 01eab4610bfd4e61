/*
 * Robolectric tests that drive the level picker from the start screen, then the level overview and
 * the quiz, against the quiz database. The SQL helpers mark logos solved before an activity is
 * built, so screens built afterwards see the change. @After clears static state held by
 * UebersichtLevel and the ad SDK so a loaded promotion or image status cannot leak into the next
 * test. Tiles and overview images are found through the gallery adapter and view tags. The main
 * looper is idled so posted work runs before the assertions.
 */
package de.prilerex.fussballquiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.symblcrowd.ads.SymblAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

	@After
	public void reset() {
		UebersichtLevel.bildStatus = 0;
		SymblAds.isLoaded = false;
		SymblAds.noPromotion = false;
		SymblAds.bitmap = null;
	}

	/**
	 * Opens and closes its own connection per statement, so each change is written before the next
	 * activity opens the file.
	 */
	private static void sql(String sql, Object... args) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
		db.execSQL(sql, args);
		db.close();
	}

	/** Solves the logos from..to with the given score. */
	private static void solve(int from, int to, int score) {
		// Sets both isGeloest and the per-logo score, so a tile's sum is count times score, e.g. 3
		// logos at 60 give "Score: 180".
		sql("UPDATE marken SET isGeloest = 1, score = ? WHERE id BETWEEN ? AND ?", score, from, to);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the app and presses play. */
	private static ActivityController<LevelActivity> levels() {
		// Going through StartScreen checks that the play button targets LevelActivity, and its
		// Intent is reused to build the picker.
		Activity start = Robolectric.buildActivity(StartScreen.class).setup().get();
		start.findViewById(R.id.bStartGame).performClick();
		Intent i = next(start);
		assertEquals(LevelActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LevelActivity.class, i).setup();
	}

	private static Gallery gallery(Activity a) {
		return (Gallery) a.findViewById(R.id.mygallery);
	}

	private static View tile(Activity a, int pos) {
		Gallery g = gallery(a);
		// Asks the adapter for a new view rather than the gallery's child, so a tile can be read
		// even when it is off screen.
		return g.getAdapter().getView(pos, null, g);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Selects a tile and returns the text under the gallery. */
	private static String select(Activity a, int pos) {
		gallery(a).setSelection(pos);
		idle();
		return ((TextView) a.findViewById(R.id.tvNextLevel)).getText().toString();
	}

	/** Taps a tile and returns what it started, or null. */
	private static Intent tap(Activity a, int pos) {
		// Passes the tile built by tile() with its position as both position and id. next then
		// returns null if the tap started nothing.
		gallery(a).performItemClick(tile(a, pos), pos, pos);
		return next(a);
	}

	@Test
	public void levelTilesShowScoreCountAndProgress() {
		solve(1, 3, 60);
		Activity a = levels().get();
		// Positions 0 to 12, where 12 is the promotion tile tested below.
		assertEquals(13, gallery(a).getAdapter().getCount());
		View t = tile(a, 0);
		assertEquals("Level 1", text(t, R.id.tvLevel));
		assertEquals("Score: 180", text(t, R.id.tvScore));
		// 3 of 12 solved gives a progress of 3 / 12 = 25. The bar is visible here but invisible on
		// locked tile 1.
		assertEquals("3/12", text(t, R.id.tvLogos));
		ProgressBar pb = (ProgressBar) t.findViewById(R.id.pbFortschritt);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(25, pb.getProgress());
		t = tile(a, 1);
		assertEquals("", text(t, R.id.tvLogos));
		assertEquals(View.INVISIBLE, t.findViewById(R.id.pbFortschritt).getVisibility());
		// No cursor that building a tile opens is left open.
		for (Throwable open : ShadowCloseGuard.getErrors())
			for (StackTraceElement e : open.getStackTrace())
				assertNotEquals("getView", e.getMethodName());
	}

	@Test
	public void openTileOpensOverviewLockedTileDoesNothing() {
		Activity a = levels().get();
		Intent i = tap(a, 0);
		assertEquals(UebersichtLevel.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("level", 0));
		assertNull(tap(a, 1));
	}

	@Test
	public void level2OpensAtTenSolvedInLevel1Only() {
		// Nine level-1 logos plus one in level 2 (id 13) show that only level 1's count unlocks
		// level 2. Level 2 then needs 1 more, while level 3 needs 10 - 1 = 9 more in level 2.
		solve(1, 9, 100);
		solve(13, 13, 90);
		Activity a = levels().get();
		assertNull(tap(a, 1));
		assertEquals("", text(tile(a, 1), R.id.tvLogos));
		assertEquals("Solve 1 more logos of level 1 to open this level.", select(a, 1));
		assertEquals("Solve 9 more logos of level 2 to open this level.", select(a, 2));
		assertEquals("", select(a, 0));

		// The tenth level-1 solve opens level 2, whose tile counts 1 of its 2 logos with score 90,
		// while level 3 stays locked.
		solve(10, 10, 100);
		a = levels().get();
		assertEquals("", select(a, 1));
		View t = tile(a, 1);
		assertEquals("1/2", text(t, R.id.tvLogos));
		assertEquals("Score: 90", text(t, R.id.tvScore));
		assertEquals("10/12", text(tile(a, 0), R.id.tvLogos));
		assertEquals(2, tap(a, 1).getIntExtra("level", 0));
		assertNull(tap(a, 2));
	}

	@Test
	public void promotionTileAlternatesAndOpensStore() {
		// Each pass builds a fresh picker, and the expected store ids and names alternate one,
		// two, one.
		String[] ids = { "one", "two", "one" };
		String[] names = { "Flags quiz", "Nature quiz", "Flags quiz" };
		for (int n = 0; n < 3; n++) {
			Activity a = levels().get();
			// A tap before the tile was ever selected opens the same store page.
			assertEquals("market://details?id=com.example.sisterapp." + ids[n], tap(a, 12).getDataString());
			assertEquals(names[n], text(tile(a, 12), R.id.tvOptionen));
			// The second launch shows newGameNQ and the others newGameFQ, matching the alternating
			// ids.
			assertEquals(a.getString(n == 1 ? R.string.newGameNQ : R.string.newGameFQ), select(a, 12));
			Intent i = tap(a, 12);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("market://details?id=com.example.sisterapp." + ids[n], i.getDataString());
		}
	}

	private static ResolveInfo app(String pkg) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Send";
		ri.nonLocalizedLabel = pkg;
		return ri;
	}

	@Test
	public void shareOffersAppsWithTheirText() {
		// Two share targets registered for text/plain ACTION_SEND become the chooser's initial
		// intents checked below.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("com.whatsapp"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("com.facebook.katana"));
		Activity a = levels().get();
		share(a).performClick();
		Intent c = next(a);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Parcelable[] extra = c.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(2, extra.length);
		String invite = a.getString(R.string.fb_post_invite), url = a.getString(R.string.fb_post_url);
		for (Parcelable p : extra) {
			Intent i = (Intent) p;
			String pkg = i.getComponent().getPackageName();
			// The first registered package gets the invite text plus the URL, and the other gets
			// only the URL.
			assertEquals(pkg.equals("com.whatsapp") ? invite + " " + url : url, i.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	private static Button share(Activity a) {
		// The share button is taken as the last child of the layout that contains ivBack.
		android.view.ViewGroup bar = (android.view.ViewGroup) a.findViewById(R.id.ivBack).getParent();
		return (Button) bar.getChildAt(bar.getChildCount() - 1);
	}

	@Test
	public void promotionDialogShowsLoadedPromotionOnce() {
		// With the ad SDK marked loaded and a bitmap set, building the picker is expected to show
		// a PromotionDialog holding that exact bitmap.
		SymblAds.isLoaded = true;
		SymblAds.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		ActivityController<LevelActivity> c = levels();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof PromotionDialog && d.isShowing());
		ImageView iv = (ImageView) d.findViewById(R.id.image);
		assertSame(SymblAds.bitmap, ((BitmapDrawable) iv.getDrawable()).getBitmap());
		d.findViewById(R.id.ivClose).performClick();
		assertFalse(d.isShowing());
		c.pause().resume();
		// After a pause-resume cycle only one dialog has ever been shown, so the promotion appears
		// once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** Opens level 1's overview from the level picker. */
	private static ActivityController<UebersichtLevel> overview() throws Exception {
		ActivityController<UebersichtLevel> c = Robolectric.buildActivity(UebersichtLevel.class, tap(levels().get(), 0)).setup();
		View v = c.get().findViewById(R.id.scrollView);
		// Images arrive asynchronously, so this polls up to 300 times 10 ms, about 3 seconds,
		// idling the looper each time so posted updates land.
		for (int n = 0; n < 300 && !loaded(v); n++) {
			Thread.sleep(10);
			idle();
		}
		return c;
	}

	private static boolean loaded(View v) {
		// Logos 1 to 12 are tagged by their id, and a null drawable on any of them means loading
		// is not finished.
		for (int id = 1; id <= 12; id++) {
			if (((ImageView) v.findViewWithTag(id)).getDrawable() == null)
				return false;
		}
		return true;
	}

	private static int marker(Activity a, int logo) {
		// A logo's marker ImageView carries the tag logo + 6000. The result is 0 when it has no
		// drawable, otherwise the resource the drawable was made from.
		android.graphics.drawable.Drawable d = ((ImageView) a.findViewById(R.id.scrollView).findViewWithTag(logo + 6000)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void overviewShowsLogosMarkersScoreAndProgress() throws Exception {
		solve(1, 1, 100);
		solve(2, 2, 60);
		// Logo 3 is unsolved but has a lowered score and is expected to show the falsch marker.
		// Untouched logo 4 shows none.
		sql("UPDATE marken SET score = 95 WHERE id = 3");
		Activity a = overview().get();
		View sv = a.findViewById(R.id.scrollView);
		assertTrue(loaded(sv));
		assertNull(sv.findViewWithTag(13));
		assertEquals(R.drawable.richtig, marker(a, 1));
		assertEquals(R.drawable.richtig, marker(a, 2));
		assertEquals(R.drawable.falsch, marker(a, 3));
		assertEquals(0, marker(a, 4));
		// Only solved logos count: 100 + 60 = 160 without logo 3's 95, and progress equals the 2
		// solved logos.
		assertEquals("Score: 160", ((TextView) a.findViewById(R.id.tvScore)).getText().toString());
		assertEquals(2, ((ProgressBar) a.findViewById(R.id.pbFortschritt)).getProgress());
	}

	/** Taps a logo in the overview, answers in the quiz and returns. */
	private static void play(ActivityController<UebersichtLevel> c, int logo, String answer) {
		c.get().findViewById(R.id.scrollView).findViewWithTag(logo).performClick();
		Intent i = next(c.get());
		assertEquals(LogoAufgabeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("level", 0));
		assertEquals(logo, i.getIntExtra("logoid", 0));
		// The overview is stopped and restarted around the quiz as on a real return, which is when
		// its marker is expected to update.
		c.pause().stop();
		Activity q = Robolectric.buildActivity(LogoAufgabeActivity.class, i).setup().get();
		((EditText) q.findViewById(R.id.etMarkenname)).setText(answer);
		q.findViewById(R.id.bCheck).performClick();
		c.restart().resume();
	}

	@Test
	public void quizResultUpdatesMarkerOnReturn() throws Exception {
		ActivityController<UebersichtLevel> c = overview();
		// A wrong answer first marks the logo falsch. The right one then turns it richtig and
		// progress becomes 1.
		play(c, 1, "xyz");
		assertEquals(R.drawable.falsch, marker(c.get(), 1));
		play(c, 1, "Bayern München");
		assertEquals(R.drawable.richtig, marker(c.get(), 1));
		assertEquals(1, ((ProgressBar) c.get().findViewById(R.id.pbFortschritt)).getProgress());
	}
}
