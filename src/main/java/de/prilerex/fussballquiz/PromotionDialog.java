package de.prilerex.fussballquiz;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import de.symblcrowd.ads.SymblAds;

/**
 * Shows the promotion that the ad SDK has loaded, by its own constructor.
 */
public class PromotionDialog extends Dialog {

	public PromotionDialog(Context context) {
		super(context, R.style.DialogTranslucent);
		setContentView(R.layout.promotiondialog);
		setCancelable(true);

		((ImageView) findViewById(R.id.image)).setImageBitmap(SymblAds.bitmap);

		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		show();
	}
}
