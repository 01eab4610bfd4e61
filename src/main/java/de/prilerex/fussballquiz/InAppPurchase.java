/*
 * Lists the purchasable packages and charges the tapped one through the billing wrapper. Only when
 * that succeeds does it credit the amount via gutschreiben, set a preferences flag and return the
 * amount to the caller as a result extra. Amounts are kept in the column's unit and shown divided
 * by einheit. A subclass can retarget the shop by reassigning the four fields in an instance
 * initializer and overriding gutschreiben.
 */
package de.prilerex.fussballquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

/**
 * Jokers shop. A paid package is credited to score.joker and handed back as NEW_COINS.
 */
public class InAppPurchase extends Activity {

	// Pakete in der Einheit der Spalte, angezeigt geteilt durch einheit:
	int[] pakete = { 3 * Konstanten.KOSTEN_JOKER, 10 * Konstanten.KOSTEN_JOKER, 25 * Konstanten.KOSTEN_JOKER };
	int einheit = Konstanten.KOSTEN_JOKER;
	int icon = R.drawable.joker;
	String extra = "NEW_COINS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp);

		((ImageView) findViewById(R.id.ivArt)).setImageResource(icon);

		String[] eintraege = new String[pakete.length];
		for (int i = 0; i < pakete.length; i++) {
			// With KOSTEN_JOKER at 10, the package 100 shows as "+10", while an einheit of 1 shows
			// the raw amount.
			eintraege[i] = "+" + (pakete[i] / einheit);
		}
		ListView lvShop = (ListView) findViewById(R.id.lvShop);
		lvShop.setAdapter(new ArrayAdapter<String>(this, R.layout.entry_shop, R.id.tvCoins, eintraege));
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				kaufen(pakete[position]);
			}
		});
	}

	private void kaufen(int anz) {
		// The product id is the extra name followed by the amount, e.g. NEW_COINS30 for the first
		// jokers package.
		if (!InAppBilling.purchase(extra + anz)) {
			// Kauf nicht erfolgt: nichts gutschreiben, kein RESULT_OK
			TextView tvNoIAP = (TextView) findViewById(R.id.tvNoIAP);
			tvNoIAP.setText(getString(R.string.IAPerrorInit) + " " + getString(R.string.IAPnotSupported));
			tvNoIAP.setVisibility(View.VISIBLE);
			return;
		}
		gutschreiben(anz);
		// The flag is set only after crediting, and commit writes it synchronously before the
		// activity finishes.
		getSharedPreferences("FussballQuiz", MODE_PRIVATE).edit().putBoolean("newCoinsStars", true).commit();
		setResult(RESULT_OK, new Intent().putExtra(extra, anz));
		finish();
	}

	void gutschreiben(int anz) {
		LogoManager.purchaseCoins(anz, this);
	}
}
