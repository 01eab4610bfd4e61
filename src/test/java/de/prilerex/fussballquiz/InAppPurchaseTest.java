/*
 * Robolectric tests for the round trip between the quiz and the two shops. The quiz starts a shop
 * for a result, and the test buys a package there with the billing stub answering paid or unpaid.
 * It then checks the database and preferences, hands the result back and checks the quiz's
 * counters. Each test starts from zero jokers in row 1 of score, and the @After resets the stub to
 * unpaid so later tests see no payment.
 */
package de.prilerex.fussballquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	private SQLiteDatabase db;
	private ActivityController<LogoAufgabeActivity> quizCtrl;
	private LogoAufgabeActivity quiz;
	/**
	 * Kept by buy so that back delivers the result against the same request Intent the quiz sent.
	 */
	private Intent request;

	@Before
	public void noJokers() {
		db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
		db.execSQL("UPDATE score SET joker = 0 WHERE ID = 1");
	}

	@After
	public void unpaid() {
		InAppBilling.answerPaid(false);
	}

	private void openQuiz() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LogoAufgabeActivity.class)
				.putExtra("level", 1).putExtra("logoid", 1);
		quizCtrl = Robolectric.buildActivity(LogoAufgabeActivity.class, i).setup();
		quiz = quizCtrl.get();
	}

	/** Opens the shop that the quiz asked for with the request code, and buys the package. */
	private InAppPurchase buy(Class<? extends InAppPurchase> cls, int requestCode, int position) {
		// Picks up the activity the quiz just started for a result. Asserting its class and
		// request code proves the quiz asked for this shop.
		ShadowActivity.IntentForResult next = shadowOf(quiz).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		request = next.intent;
		// Pausing the quiz while the shop is in front lets back run a real pause-resume cycle.
		quizCtrl.pause();
		InAppPurchase shop = Robolectric.buildActivity(cls, request).setup().get();
		ListView lv = (ListView) shop.findViewById(R.id.lvShop);
		shadowOf(lv).performItemClick(position);
		return shop;
	}

	/** Hands the shop's result back to the quiz, as Android does, and resumes the quiz. */
	private void back(InAppPurchase shop) {
		ShadowActivity s = shadowOf(shop);
		shadowOf(quiz).receiveResult(request, s.getResultCode(), s.getResultIntent());
		quizCtrl.resume();
	}

	private String text(int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	private String score() {
		// Joining both counters as "jokers stars" lets one assertion check both.
		Cursor c = db.rawQuery("SELECT joker || ' ' || sterne FROM score WHERE ID = 1", null);
		c.moveToNext();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private boolean flag() {
		return quiz.getSharedPreferences("FussballQuiz", 0).getBoolean("newCoinsStars", false);
	}

	@Test
	public void unpaidJokersCreditNothing() {
		openQuiz();
		quiz.findViewById(R.id.ivJoker).performClick();
		InAppPurchase shop = buy(InAppPurchase.class, LogoAufgabeActivity.INAPP, 1);

		TextView tvNoIAP = (TextView) shop.findViewById(R.id.tvNoIAP);
		assertEquals(View.VISIBLE, tvNoIAP.getVisibility());
		assertEquals(shop.getString(R.string.IAPerrorInit) + " " + shop.getString(R.string.IAPnotSupported),
				tvNoIAP.getText().toString());
		assertFalse(shop.isFinishing());
		// An unpaid purchase leaves the result unset rather than RESULT_OK, and the shop stays
		// open showing the error.
		assertNotEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertFalse(flag());
		// Neither counter moved: jokers stay 0 and the 10 stars are untouched.
		assertEquals("0 10", score());

		back(shop);
		assertEquals("0", text(R.id.tvJoker));
		assertEquals("10", text(R.id.tvAllSterne));
	}

	@Test
	public void paidJokersReachQuiz() {
		InAppBilling.answerPaid(true);
		openQuiz();
		quiz.findViewById(R.id.ivJoker).performClick();
		InAppPurchase shop = buy(InAppPurchase.class, LogoAufgabeActivity.INAPP, 1);

		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		// Position 1 is the 10-joker package, stored as 10 times KOSTEN_JOKER = 100 in
		// score.joker. The quiz shows it as 100 / 10 = 10.
		assertEquals(100, shadowOf(shop).getResultIntent().getIntExtra("NEW_COINS", 0));
		assertTrue(flag());
		assertEquals("100 10", score());

		back(shop);
		assertEquals("10", text(R.id.tvJoker));
		assertEquals("10", text(R.id.tvAllSterne));
		// The quiz is expected to clear the newCoinsStars flag once it has taken the result.
		assertFalse(flag());
	}

	@Test
	public void paidStarsReachQuiz() {
		db.execSQL("UPDATE score SET hints = 2 WHERE ID = 1");
		InAppBilling.answerPaid(true);
		openQuiz();
		assertEquals("0", text(R.id.tvAllSterne));
		// no tip left: the tip button leads to the stars shop
		quiz.findViewById(R.id.bTip1).performClick();
		InAppPurchase shop = buy(InAppPurchaseStars.class, LogoAufgabeActivity.INAPPSTARS, 0);

		assertTrue(shop.isFinishing());
		assertEquals(25, shadowOf(shop).getResultIntent().getIntExtra("NEW_STARS", 0));
		// The database now holds 10 + 25 = 35 stars, while the quiz display, which showed 0, moves
		// by the package's 25.
		assertEquals("0 35", score());

		back(shop);
		assertEquals("25", text(R.id.tvAllSterne));
		assertEquals("0", text(R.id.tvJoker));
	}
}
