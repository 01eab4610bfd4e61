// Stand-in for the store's in-app billing: no purchase is ever paid. Only a test's own call to
// answerPaid(true) makes it answer paid.
package com.android.vending.billing;

import android.util.Log;

public class InAppBilling {

	private static boolean paid = false;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Asks the store to buy the product; returns whether it was paid. */
	public static boolean purchase(String productId) {
		Log.i("InAppBilling", productId + (paid ? " paid" : " not paid"));
		return paid;
	}
}
