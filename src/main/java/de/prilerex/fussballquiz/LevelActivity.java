/*
 * Shows a horizontal gallery of thirteen tiles: twelve quiz levels and, at the last position, a
 * promotion tile for another quiz. On every resume it counts solved logos per level from the
 * marken table in logoquiz.sqlite, installs a fresh adapter and restores the last selected tile.
 * The adapter reads the same database to unlock levels, draw scores and progress, and pick the
 * promotion image and store url. The arrays mFree, mImageIds and mRichtigeLogos and the url field
 * are written by the queries and the adapter and read by the selection and click listeners. The
 * database opened in onCreate stays open until onDestroy, and a share action offers an invite
 * through a chooser.
 */
package de.prilerex.fussballquiz;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.symblcrowd.ads.SymblAds;

import java.util.ArrayList;
import java.util.List;

public class LevelActivity extends Activity {

	private ImageView ivFreeHints;

	/**
	 * Unlock flag per gallery position, where position = level − 1. Position 0 and the promotion
	 * tile at 12 start open; getView opens further entries once the previous level has ten solved
	 * logos.
	 */
	private boolean[] mFree = { true, false, false, false, false, false, false,
			false, false, false, false, false, true };
	/**
	 * Tile background per position: open tiles use button_kachel and locked ones
	 * startkachel_close. Entry 12 is overwritten in getView from the ad preference.
	 */
	private int[] mImageIds = { R.drawable.button_kachel,
			R.drawable.startkachel_close, R.drawable.startkachel_close,
			R.drawable.startkachel_close, R.drawable.startkachel_close,
			R.drawable.startkachel_close, R.drawable.startkachel_close,
			R.drawable.startkachel_close, R.drawable.startkachel_close,
			R.drawable.startkachel_close, R.drawable.startkachel_close,
			R.drawable.startkachel_close, R.drawable.startkachel_nq };
	/**
	 * Solved-logo count indexed by level number, filled by setRightLogosArr. Slot 0 is forced to
	 * 10 so level 1 is always playable, and the level gate reads slot level−1, which is the
	 * previous level's count.
	 */
	private int[] mRichtigeLogos = new int[13];
	/**
	 * Gallery position kept across resumes so the rebuilt gallery reopens at the same tile.
	 */
	private int lastSelectedLevel = 0;

	private Gallery gallery;
	private SQLiteDatabase db;
	private Cursor cursor;
	private TextView tvNextLevel;
	/**
	 * Store link for the promotion tile. It is written by getView and onItemSelected and read by
	 * the click listener.
	 */
	private String url;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levelactivity);

		sharedPreferences = getSharedPreferences("FussballQuiz",
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Flips the promoted quiz on every creation. With the default naturequiz value, the first
		// run stores flaggenquiz, the next run naturequiz, and so on; getView and onItemSelected
		// read the stored value afterwards.
		if (sharedPreferences.getString("prilerex_ad", "naturequiz")
				.equals("flaggenquiz")) {
			editor.putString("prilerex_ad", "naturequiz");
		} else {
			editor.putString("prilerex_ad", "flaggenquiz");
		}
		editor.commit();

		gallery = (Gallery) findViewById(R.id.mygallery);
		// Opened once here and closed in onDestroy. onResume only loads counts and the gallery while
		// this is non-null.
		db = openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);

		tvNextLevel = (TextView) findViewById(R.id.tvNextLevel);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Analytics errors are swallowed so a tracker failure cannot stop the screen from opening.
		try {
			AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
					.setScreenName("LevelActivity");
			AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
					.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
		}

	}

	/**
	 * Called from onResume, so tiles are rebuilt from the current database state each time before
	 * the last selected tile is selected again.
	 */
	private void loadGallery() {

		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemClickListener(clickListener);
		gallery.setSpacing(12);
		gallery.setSelection(2);
		gallery.setSelection(lastSelectedLevel);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				lastSelectedLevel = position;
				// For a locked level, the text shows how many more logos the previous level needs.
				// Example: position 4 (level 5) with 7 solved in level 4 gives 10 − 7 = 3 and the
				// format arguments (3, 4).
				if (mFree[lastSelectedLevel] == false
						&& lastSelectedLevel != 12) {
					int fehlendeLogos = 10 - mRichtigeLogos[lastSelectedLevel];
					tvNextLevel.setText(getString(R.string.fehlendeLogosNextLevel, 
							fehlendeLogos, lastSelectedLevel));
				} else if (lastSelectedLevel == 12){
					// Position 12 is the promotion tile for another quiz app
					tvNextLevel.setText(getString(R.string.newGameNQ));
					// Text and url follow the same preference that picked tile 12's image and url
					// in getView.
					if (sharedPreferences.getString("prilerex_ad", "naturequiz").equals("flaggenquiz")){
						tvNextLevel.setText(getString(R.string.newGameFQ));
						url = "market://details?id=com.example.sisterapp.one";
					} else {
						url = "market://details?id=com.example.sisterapp.two";
					}
				} else {
					tvNextLevel.setText("");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	/**
	 * Opens the level overview only when the previous level has at least ten solved logos;
	 * otherwise the tap does nothing. Level 1 reads slot 0, which is always 10.
	 */
	private void startIntentLevel(int level) {
		if (mRichtigeLogos[(level - 1)] >= 10) {
			intent = new Intent(getBaseContext(), UebersichtLevel.class);
			intent.putExtra("level", level);
			startActivity(intent);
		}
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Positions 0–11 map to levels 1–12.
			if (position < 12) {
				startIntentLevel(position + 1);
			} else if (position == 12) {
				// Opens the store url chosen when tile 12 was built or selected.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}
	};

	/**
	 * The promotion dialog is shown at most once, because noPromotion is set right after it.
	 * Counts and tiles are then reloaded so progress made in other screens shows up when the user
	 * comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (SymblAds.isLoaded && !SymblAds.noPromotion && SymblAds.bitmap != null) {
			new PromotionDialog(LevelActivity.this);
			SymblAds.noPromotion = true;
		}

		if (sharedPreferences.getInt("anzBanner", 0) >= 6 && ivFreeHints != null) {
			ivFreeHints.setVisibility(View.GONE);
		}

		if (db != null) {
			setRightLogosArr();
			loadGallery();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	/**
	 * Groups solved rows by level and stores each count at the index equal to its level, so level
	 * values must stay within 1–12 to fit the 13-slot array. Levels with no solved row keep their
	 * previous value, which starts at 0.
	 */
	private void setRightLogosArr() {
		cursor = db
				.rawQuery(
						"SELECT Count(id), level FROM marken WHERE isGeloest = 1 AND level > 0 GROUP BY level ORDER BY level",
						null);
		mRichtigeLogos[0] = 10;
		while (cursor.moveToNext()) {
			mRichtigeLogos[cursor.getInt(1)] = cursor.getInt(0);
		}
		cursor.close();
	}

	/**
	 * Back finishes the activity and still passes the key on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void actionShare(View view) {
		share();
	}

	/**
	 * Builds a chooser whose main target is an email intent and adds extra entries for installed
	 * text/plain senders whose package name contains facebook, mms, android.gm or whatsapp. Each
	 * extra is a LabeledIntent pinned to that app's component, with text suited to it: Facebook
	 * gets only the url, Gmail gets HTML text, a subject and the message/rfc822 type, and the
	 * others get plain invite text plus the url. A package containing android.email is instead set
	 * as the package of the email intent.
	 */
	public void share() {
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						Html.fromHtml(getString(R.string.fb_post_invite)
								+ " " + getString(R.string.fb_post_url)));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.mail_invite_subject));
		emailIntent.setType("message/rfc822");

		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent,
				getString(R.string.inviteyourfriends));

		List<ResolveInfo> resolveInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> labeledIntent = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resolveInfo.size(); i++) {
			ResolveInfo ri = resolveInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")
					|| packageName.contains("whatsapp")) {
				Intent shareIntent = new Intent();
				shareIntent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				if (packageName.contains("whatsapp")) {
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.fb_post_invite) + " "
									+ getString(R.string.fb_post_url));
				} else if (packageName.contains("facebook")) {
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.fb_post_url));
				} else if (packageName.contains("mms")) {
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									getString(R.string.fb_post_invite)
											+ " "
											+ getString(R.string.fb_post_url));
				} else if (packageName.contains("android.gm")) {
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									Html.fromHtml(getString(R.string.fb_post_invite)
											+ " "
											+ getString(R.string.fb_post_url)));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.fb_post_invite));
					shareIntent.setType("message/rfc822");
				}
				labeledIntent.add(new LabeledIntent(shareIntent, packageName,
						ri.loadLabel(pm), ri.icon));
			}
		}

		// Tracking failures are ignored so sharing still proceeds.
		try {
			Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
			t.send(new HitBuilders.EventBuilder().setCategory("Sharing")
					.setAction("Shared to User").setLabel("Clicked").build());
		} catch (Exception e) {
		}

		LabeledIntent[] extraIntents = labeledIntent
				.toArray(new LabeledIntent[labeledIntent.size()]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

		startActivity(openInChooser);

	}

	/**
	 * Builds every tile from scratch on each getView call. It reads the database and updates the
	 * activity's mFree and mImageIds arrays as it goes, so the selection text and clicks see the
	 * unlock state written by the tiles drawn so far.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private int ITEM_WIDTH = 300;
		private int ITEM_HEIGHT = 206;
		private final float mDensity;

		public ImageAdapter(Context c) {
			mContext = c;
			mDensity = c.getResources().getDisplayMetrics().density;
			boolean isTablet = false;
			// A missing or unreadable isTablet resource leaves the phone size.
			try {
				isTablet = getResources().getBoolean(R.bool.isTablet);
			} catch (Exception e) {

			}

			if (isTablet){
		         ITEM_WIDTH = 450;
		         ITEM_HEIGHT = 309;
		      }
		}

		/**
		 * One tile per entry in mImageIds: twelve levels plus the promotion tile.
		 */
		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a new tile.
			RelativeLayout layout = new RelativeLayout(
					getApplicationContext());
			// Converts the dp size to pixels, rounds it, then shrinks it by 1.3. Example at
			// density 2.0: (300·2 + 0.5)/1.3 ≈ 461.9, truncated to 461 px wide, and (206·2 +
			// 0.5)/1.3 ≈ 317 px high.
			layout.setLayoutParams(new Gallery.LayoutParams(
					(int) ((ITEM_WIDTH * mDensity + 0.5f) / 1.3),
					(int) ((ITEM_HEIGHT * mDensity + 0.5f) / 1.3)));

			// A level with ten or more solved logos unlocks the tile at the index equal to its
			// level number, which is the next level's position. The highest level in the table is
			// excluded by the subquery.
			Cursor cursor = db
					.rawQuery(
							"SELECT COUNT(ID), level FROM marken WHERE isGeloest = 1 AND level > 0 AND level < (SELECT MAX(level) FROM marken) GROUP BY level ORDER BY level",
							null);
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) >= 10) {
					mImageIds[cursor.getInt(1)] = R.drawable.button_kachel;
					mFree[cursor.getInt(1)] = true;
				}
			}
			cursor.close();

			// Reads the same preference that onCreate toggles, so the promotion image changes with
			// each new activity instance.
			if (sharedPreferences.getString("prilerex_ad", "naturequiz")
					.equals("flaggenquiz")) {
				mImageIds[12] = R.drawable.startkachel_fq;
			} else {
				mImageIds[12] = R.drawable.startkachel_nq;
			}

			View viewOptionen = getLayoutInflater().inflate(
					R.layout.startkachel_opt, layout, false);

			View viewLevels = getLayoutInflater().inflate(R.layout.startkachel,
					layout, false);

			LinearLayout ll = ((LinearLayout) viewLevels
					.findViewById(R.id.llKachel));
			ll.setBackgroundResource(mImageIds[position]);

			TextView tvLevel = (TextView) viewLevels.findViewById(R.id.tvLevel);
			TextView tvOptionen = (TextView) viewOptionen
					.findViewById(R.id.tvOptionen);
			switch (position) {
			case 0:
				tvLevel.setText(getString(R.string.level1));
				break;
			case 1:
				tvLevel.setText(getString(R.string.level2));
				break;
			case 2:
				tvLevel.setText(getString(R.string.level3));
				break;
			case 3:
				tvLevel.setText(getString(R.string.level4));
				break;
			case 4:
				tvLevel.setText(getString(R.string.level5));
				break;
			case 5:
				tvLevel.setText(getString(R.string.level6));
				break;
			case 6:
				tvLevel.setText(getString(R.string.level7));
				break;
			case 7:
				tvLevel.setText(getString(R.string.level8));
				break;
			case 8:
				tvLevel.setText(getString(R.string.level9));
				break;
			case 9:
				tvLevel.setText(getString(R.string.level10));
				break;
			case 10:
				tvLevel.setText(getString(R.string.level11));
				break;
			case 11:
				tvLevel.setText(getString(R.string.level12));
				break;
			case 12:
				// Text and url default to the naturequiz target and are switched when the
				// preference holds flaggenquiz.
				tvOptionen.setText(getString(R.string.naturequiz));
				url = "market://details?id=com.example.sisterapp.two";
				if (sharedPreferences.getString("prilerex_ad", "naturequiz")
						.equals("flaggenquiz")) {
					tvOptionen.setText(getString(R.string.flaggenquiz));
					url = "market://details?id=com.example.sisterapp.one";
				}
				break;
			}

			// Only unlocked level tiles get a score, a solved/total count and progress; locked
			// tiles show just their background and name.
			if (mFree[position] && position < 12) {
				TextView tvScore = (TextView) viewLevels
						.findViewById(R.id.tvScore);
				cursor = db.rawQuery(
						"SELECT SUM(score) FROM marken WHERE level = "
								+ (position + 1) + " AND isGeloest = 1", null);
				cursor.moveToNext();
				tvScore.setText(getString(R.string.score, cursor.getInt(0)));
				cursor.close();

				TextView tvLogos = (TextView) viewLevels
						.findViewById(R.id.tvLogos);
				cursor = db
						.rawQuery(
								"SELECT (SELECT COUNT(id) FROM marken WHERE level = "
										+ (position + 1)
										+ " AND isGeloest = 1), COUNT(id) FROM marken WHERE level = "
										+ (position + 1), null);
				cursor.moveToNext();
				tvLogos.setText(cursor.getInt(0) + "/" + cursor.getInt(1));
				
				if (mFree[position]) {
					ProgressBar progressBar = (ProgressBar) viewLevels
							.findViewById(R.id.pbFortschritt);
					// Integer percentage of solved logos: 7 solved of 20 gives 700 / 20 = 35.
					progressBar.setProgress((cursor.getInt(0) * 100) / cursor.getInt(1));
					progressBar.setVisibility(View.VISIBLE);
				}
				cursor.close();
			}

			// viewLevels is added last, so it is drawn above the options layer.
			layout.addView(viewOptionen);
			layout.addView(viewLevels);

			return layout;
		}
	}

}
