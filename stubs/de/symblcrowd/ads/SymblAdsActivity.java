// Stand-in for the SymblCrowd ad SDK's base activity. It shows no interstitial and no video, so
// videoBonus(), which the SDK calls after a watched video, is never called from here.
package de.symblcrowd.ads;

import android.app.Activity;
import android.util.Log;

public class SymblAdsActivity extends Activity {

	/** Called by the SDK after a rewarded video; subclasses give the bonus. */
	protected void videoBonus() {
	}

	/** Returns whether an interstitial was shown: never, here. */
	protected boolean showInterstitial() {
		Log.i("SymblAds", "no interstitial");
		return false;
	}

	/** Would offer a rewarded video: none, here. */
	protected void checkVungle() {
		Log.i("SymblAds", "no video");
	}
}
