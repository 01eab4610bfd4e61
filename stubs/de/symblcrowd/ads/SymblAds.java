// Stand-in for the SymblCrowd ad SDK's shared state. No ad or promotion loads here on its own:
// isLoaded stays false and bitmap null until someone sets them.
package de.symblcrowd.ads;

import android.graphics.Bitmap;

public class SymblAds {

	public static boolean isLoaded = false;
	public static boolean noPromotion = false;
	public static Bitmap bitmap = null;
}
