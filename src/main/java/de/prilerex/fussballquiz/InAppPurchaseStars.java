package de.prilerex.fussballquiz;

/**
 * Stars shop: the jokers shop with star packages, credited to score.sterne as NEW_STARS.
 */
public class InAppPurchaseStars extends InAppPurchase {

	{
		pakete = new int[] { 25, 75, 200 };
		einheit = 1;
		icon = R.drawable.stars;
		extra = "NEW_STARS";
	}

	@Override
	void gutschreiben(int anz) {
		LogoManager.purchaseStars(anz, this);
	}
}
