/*
 * Launcher activity that initialises the Swarm SDK and wires two buttons. Play starts
 * LevelActivity without expecting a result, and statistics builds a StatistikDialog.
 */
package de.prilerex.fussballquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.swarmconnect.Swarm;

/**
 * Launcher screen: play opens the level picker, statistics opens the statistics dialog.
 */
public class StartScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startscreen);

		Swarm.init(this);

		findViewById(R.id.bStartGame).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), LevelActivity.class));
			}
		});

		findViewById(R.id.bStatistik).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No show call is needed here, because the dialog's constructor displays itself.
				new StatistikDialog(StartScreen.this);
			}
		});
	}
}
