/*
 * Shows one quiz level as a scrollable grid of logo tiles, four per row, each with a small status
 * icon near its lower right corner. onCreate calls loadLevel once, which builds the grid from
 * LevelManager data and decodes each logo asset off the UI thread with ImageLoaderTask. Each tile
 * is tagged with its logo id and each icon with that id plus HAKEN. Tapping a tile stores logoid
 * and opens LogoAufgabeActivity. On return, onResume uses logoid and the static bildStatus to
 * update that tile's icon and the progress bar, then clears both.
 */
package de.prilerex.fussballquiz;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import de.symblcrowd.ads.SymblAdsActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class UebersichtLevel extends SymblAdsActivity {

	/**
	 * Added to a logo id to form its icon's tag, so findViewWithTag can tell icons from tiles;
	 * tags stay distinct only while ids stay below 6000.
	 */
	private static final int HAKEN = 6000;

	private int level, logoid, imageSize;
	/**
	 * Read once in onResume: 1 marks the last opened logo correct, -1 marks it wrong, and any
	 * other value changes nothing. onResume resets it to 0 afterwards.
	 */
	public static int bildStatus;
	private ScrollView scrollView;
	private ProgressBar progressBar = null;
	private Intent intent;

	/**
	 * Tile tags are Integer logo ids set in loadLevel. If parsing fails, logoid keeps its earlier
	 * value, normally 0 because onResume clears it, and no screen opens.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				logoid = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
			}
			if (logoid > 0) {
				startIntentLevel(logoid);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uebersichtlevel);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getInt returns 0 when the extra is absent, and level 0 skips loadLevel, leaving an empty
		// grid; getExtras itself must not be null.
		level = getIntent().getExtras().getInt("level");

		TextView tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvLevel.setText(getString(R.string.level, level));

		if (level > 0) {
			loadLevel();
		}

		// Set screen name.
		AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
				.setScreenName("UebersichtLevel");

		// Send a screen view.
		AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
				.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {

		super.onResume();

		// A logoid above zero means this resume follows a tap on a tile; for example, logoid 12
		// finds the icon tagged 6012. If no view carries that tag, the call on the null view
		// throws and is printed, and the reset below still runs.
		if (logoid > 0) {
			try {
				if (bildStatus == 1) {
					ImageView imageView = ((ImageView) scrollView
							.findViewWithTag(logoid + HAKEN));
					imageView.setImageResource(R.drawable.richtig);
					if (progressBar != null) {
						progressBar.incrementProgressBy(1);
					}
				} else if (bildStatus == -1) {
					ImageView imageView = ((ImageView) scrollView
							.findViewWithTag(logoid + HAKEN));
					imageView.setImageResource(R.drawable.falsch);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			logoid = 0;
			bildStatus = 0;
		}

		// The interstitial appears only once the counter kept by SCApplication exceeds 6.
		if (((SCApplication) getApplication()).getInterstitialCalls() > 6) {
			showInterstitial();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void startIntentLevel(final int logoid) {

		intent = new Intent(getBaseContext(), LogoAufgabeActivity.class);
		intent.putExtra("level", level);
		intent.putExtra("logoid", logoid);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void loadLevel() {

		// arrInfos[0] is shown as the level score, and arrInfos[1] is the solved count set against
		// a fixed maximum of 30.
		int[] arrInfos = LevelManager.getLevelInfos(level, getBaseContext());

		TextView tvScore = (TextView) findViewById(R.id.tvScore);
		tvScore.setText(getString(R.string.score, arrInfos[0]));

		progressBar = (ProgressBar) findViewById(R.id.pbFortschritt);
		progressBar.setMax(30);
		progressBar.setProgress(arrInfos[1]);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Traced for a 1080 px wide screen: kachelSize is 243, because four cells fill 90 percent
		// of the width. rahmenSize is 218 and imageSize is 185. abstand is 54, half of the
		// remaining 10 percent, used as the left margin.
		int BildschirmBreite = dm.widthPixels;
		int kachelSize = (int) ((BildschirmBreite * 0.9) / 4);
		int rahmenSize = (int) (kachelSize * 0.9);
		imageSize = (int) (rahmenSize * 0.85);
		int abstand = (int) ((BildschirmBreite * 0.1) / 2);

		AbsoluteLayout layout = new AbsoluteLayout(this);
		ImageLoaderTask imageLoaderTask;

		HashMap<Integer, String[]> bilder = LevelManager.getBilder(level, this);
		// HashMap iteration order does not matter here, because each tile's position comes only
		// from its own sort value in bild[2].
		for (int bildid : bilder.keySet()) {

			String[] bild = bilder.get(bildid);
			int sort = Integer.parseInt(bild[2]);

			ImageView ivHaken = new ImageView(this);
			ivHaken.setTag(bildid + HAKEN);
			// bild[1] equal to "1" shows the correct icon. Otherwise a score in bild[3] other than
			// "100" shows the wrong icon, and a score of exactly "100" leaves the icon empty.
			if (bild[1].equals("1")) {
				ivHaken.setImageResource(R.drawable.richtig);
			} else {
				if (!bild[3].equals("100"))
					ivHaken.setImageResource(R.drawable.falsch);
			}

			ImageView ivBild = new ImageView(this);

			// imageSize is assigned above before any task starts, which is required because
			// doInBackground reads that field as its target size.
			try {
				imageLoaderTask = new ImageLoaderTask(ivBild);

				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
				// executor lets several logos decode in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					imageLoaderTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							"logos" + "/" + bild[0] + ".png");
				} else {
					imageLoaderTask.execute("logos" + "/" + bild[0] + ".png");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Skipping cell 28 moves the last tiles one column right: sort 28 goes to cell 29 (row
			// 7, column 1) and sort 29 to cell 30 (row 7, column 2).
			if (sort > 27)
				sort += 1;

			// The tile sits in column sort % 4 and row sort / 4, centered in its cell. For sort 5
			// on a 1080 px screen: x = 243 + 54 + 29 = 326 and y = 243 + 5 + 29 = 277.
			AbsoluteLayout.LayoutParams lpBild = new AbsoluteLayout.LayoutParams(
					imageSize,
					imageSize,
					sort % 4 * kachelSize + abstand + (kachelSize - imageSize)
							/ 2,
					sort / 4 * kachelSize + 5 + (kachelSize - imageSize) / 2);
			// The icon is 30 percent of imageSize (55 px at 185) and is offset 60 percent of a
			// cell from the frame corner; for sort 5 at 1080 px, x = 243 + 54 + 12 + 145 = 454.
			AbsoluteLayout.LayoutParams lpHaken = new AbsoluteLayout.LayoutParams(
					(int) (imageSize * 0.3),
					(int) (imageSize * 0.3),
					sort % 4 * kachelSize + abstand + (kachelSize - rahmenSize)
							/ 2 + (int) (kachelSize * 0.6),
					sort / 4 * kachelSize + 5 + (kachelSize - rahmenSize) / 2
							+ (int) (kachelSize * 0.6)

			);
			ivBild.setLayoutParams(lpBild);
			ivHaken.setLayoutParams(lpHaken);
			ivBild.setOnClickListener(clickListener);
			setOnTouchAnimationView(ivBild);
			// clickListener parses this bare id, while the icon already carries id plus HAKEN, so
			// the two tags never clash for ids below 6000.
			ivBild.setTag(bildid);
			layout.addView(ivBild);
			layout.addView(ivHaken);

		}
		// Eight rows of kachelSize cover cells 0 to 31, which includes the shifted last row.
		layout.setMinimumHeight(kachelSize * 8);
		scrollView.addView(layout);
	}

	/**
	 * Inflates toast_layout, puts the text into its text view, and shows it for the long duration,
	 * 50 px above the bottom edge.
	 */
	private final void makeToast(String text) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView tvText = (TextView) layout.findViewById(R.id.text);
		tvText.setText(text);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back finishes the activity and still hands the key on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
	 * outHeight; the second decodes with the computed inSampleSize. The asset is opened twice
	 * because the first stream has been read, and a missing asset throws IOException to the
	 * caller.
	 */
	public Bitmap decodeSampledBitmapFromAsset(final AssetManager am,
			final String name, final int reqWidth, final int reqHeight)
			throws Exception {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = am.open(name);
		BitmapFactory.decodeStream(is, null, options);
		is.close();

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		is = am.open(name);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		return bitmap;
	}

	/**
	 * Returns 1 when the image already fits, otherwise the smaller rounded ratio. Example: a 400 x
	 * 300 image with 185 x 185 requested gives round(1.62) = 2 and round(2.16) = 2, so the result
	 * is 2 and the decode is 200 x 150.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math
					.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Holds its target view only through a WeakReference, so a pending decode does not keep a
	 * discarded tile reachable.
	 */
	private class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		String data = "";

		private ImageLoaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			data = params[0];
			Bitmap bitmap = null;
			// Any decode error leaves the result null; onPostExecute then skips it and the tile
			// stays blank.
			try {
				bitmap = decodeSampledBitmapFromAsset(getAssets(), data,
						imageSize, imageSize);
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * While pressed, the view is darkened by multiplying with grey 123. On release or cancel, the
	 * filter is switched to white, which leaves colors unchanged under MULTIPLY. The cast assumes
	 * an ImageView.
	 */
	private void setOnTouchAnimationView(View v) {
		try {
			v.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent me) {
					switch (me.getAction()) {
					case MotionEvent.ACTION_DOWN: // finger is touching the
													// screen
						((ImageView) view).setColorFilter(Color.rgb(123, 123,
								123), PorterDuff.Mode.MULTIPLY);
						break;
					case MotionEvent.ACTION_UP: // finger is no longer touching
												// the screen
					case MotionEvent.ACTION_CANCEL: // finger or some other
													// event cancels current
													// tap
						((ImageView) view).setColorFilter(Color.rgb(255, 255,
								255), PorterDuff.Mode.MULTIPLY);
						break;
					}
					return false; // it is necessary to return false, so that
									// LongPress and OnClick can perform also
									// !!!
				}
			});
		} catch (Exception e) {
		}

	}

}
