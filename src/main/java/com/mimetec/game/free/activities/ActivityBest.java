/*
 * Shows how many games the player has won and lost, using the two counters in
 * "NewCheckersPreferences" that ActivityGame.endGame raises, in the asset font; the menu button
 * plays a click and closes the screen.
 */
package com.mimetec.game.free.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mimetec.game.free.R;

/**
 * The player's games won and lost, as ActivityGame counts them in "NewCheckersPreferences".
 */
public class ActivityBest extends Activity {
	
	/**
	 * ActivityGame writes under these same keys. Changing a value makes existing players' counts
	 * start again from zero, because the old keys are no longer read.
	 */
	static final String KEY_WON="GamesWon";
	static final String KEY_LOST="GamesLost";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_best);
		
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/georgiaz.ttf");
		SharedPreferences prefs=getSharedPreferences("NewCheckersPreferences", Context.MODE_PRIVATE);
		
		TextView tvBestTitle=(TextView) findViewById(R.id.tvBestTitle);
		tvBestTitle.setTypeface(tf);
		
		TextView tvBestWon=(TextView) findViewById(R.id.tvBestWon);
		tvBestWon.setTypeface(tf);
		// A key that has never been written, as before the first finished game, reads as 0.
		tvBestWon.setText(getString(R.string.best_won, prefs.getInt(KEY_WON, 0)));
		
		TextView tvBestLost=(TextView) findViewById(R.id.tvBestLost);
		tvBestLost.setTypeface(tf);
		tvBestLost.setText(getString(R.string.best_lost, prefs.getInt(KEY_LOST, 0)));
		
		findViewById(R.id.ivBestMenu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new SoundClass is made for this one click, since the screen keeps none.
				new SoundClass(getApplicationContext()).playSound(SoundClass.SOUND_CLICK);
				finish();
			}
		});
	}
}
