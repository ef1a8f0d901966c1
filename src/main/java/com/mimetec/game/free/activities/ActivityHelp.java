/*
 * Shows the help screen full-screen with no title bar and applies a font from the assets to its
 * two text views. Taps on its two image buttons go through one shared listener, and each tap plays
 * the click sound. The players image opens the game screen. The menu image closes this screen and
 * returns to whatever launched it.
 */
package com.mimetec.game.free.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.game.free.R;

public class ActivityHelp extends Activity  {
	
	Context ctx;
	ImageView ivLeft,ivRight;
    int currentPage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     	    		
		
		setContentView(R.layout.activity_help);
		ctx=getApplicationContext();
	
		initializeControls();
		
		
	
	}
	
	
	
	
	
	View.OnClickListener button_click= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Builds a new sound helper on each tap, which loads its clips and checks the stored
			// sound switch before playing.
			new SoundClass(getApplicationContext()).playSound(SoundClass.SOUND_CLICK);
			
			
			switch (v.getId()) {
			case R.id.ivHelpPlayers:
				MyStaff.startGameActivity(getApplicationContext());
				break;
			case R.id.ivHelpMenu:
				finish();
				break;
			
			}
		}
	};
	
		
		
	
	
	void initializeControls(){
		
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/georgiaz.ttf");
		
		
		ImageView ivBack=(ImageView) findViewById(R.id.ivHelpMenu);
		ivBack.setOnClickListener(button_click);
		
		ImageView ivHelpMenu=(ImageView) findViewById(R.id.ivHelpMenu);
		ivHelpMenu.setOnClickListener(button_click);

		
		ImageView ivHelpPlayers=(ImageView) findViewById(R.id.ivHelpPlayers);
		ivHelpPlayers.setOnClickListener(button_click);
		
		
		TextView tvHelpSubtitle=(TextView) findViewById(R.id.tvHelpSubtitle);
		tvHelpSubtitle.setTypeface(tf);
		
		TextView tvHelpText=(TextView) findViewById(R.id.tvHelpText);
		tvHelpText.setTypeface(tf);
		
			
		
	}
	
	
	
}
