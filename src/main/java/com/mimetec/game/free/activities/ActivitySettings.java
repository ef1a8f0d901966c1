/*
 * Lets the player pick one of five rule sets and a checker colour, and keeps both in a private
 * preferences file that the static getters also read. Taps change only the pending fields clicked
 * and clickedColor and the highlighted views. saveSettings compares those fields with the loaded
 * values, writes what changed, and closes the screen. It runs on the players button and again in
 * onStop. When the screen was opened from a game rather than the menu, saving also tells the game
 * screen whether it must restart.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimetec.game.free.R;

public class ActivitySettings extends Activity{
	
	
	/**
	 * clicked and clickedColor hold the pending choices from taps, while gameIndex and colorIndex
	 * hold the last loaded or saved values; saveSettings compares the two pairs.
	 */
	int clickedColor;
	int gameIndex=1,clicked=1;
	boolean fromMenu;
	SoundClass soundClass;
	Activity act;
	int colorIndex;

	
	@Override
	public void onStop() {
		super.onStop();		
		saveSettings();
	}
	
	@Override
	public void onDestroy() {
		soundClass.release();
		super.onDestroy();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     
		
		setContentView(R.layout.activity_settings);
		act=this;
		
		// The controls must be wired before loadSettings highlights the stored choices on them.
		initializeControls();	
		loadSettings();
		
		// This is true when the start menu opened the screen; when false, saveSettings sets the
		// game screen's restart flag.
		fromMenu=getIntent().getExtras().getBoolean("fromMenu");
		soundClass=new SoundClass(getApplicationContext());
		
		
		
		ImageView ivSettingsPlayers=(ImageView) findViewById(R.id.ivSettingsPlayers);
		ivSettingsPlayers.setOnClickListener(button_click);
		
		ImageView ivSettingsHelp=(ImageView) findViewById(R.id.ivSettingsHelp);
		ivSettingsHelp.setOnClickListener(button_click);
	
	}
	
		
	
	View.OnClickListener button_click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivSettingsPlayers:
				// Saves the choices, which also finishes this screen, then opens the game screen.
				saveSettings();				
				MyStaff.startGameActivity(getApplicationContext());				
				break;
			case R.id.ivSettingsHelp:
				MyStaff.showActivityHelp(getApplicationContext());
				break;
			
			}
			
		}
	};
	
	
	
		
	
	public SharedPreferences GetSettings(){
		return getSharedPreferences("NewCheckersPreferences", Context.MODE_PRIVATE);
	}
	
	public static int getGameIndex(Context ctx){
		// Static, so other screens can read the saved rule without this activity; it returns 1
		// when nothing has been stored.
		return ctx.getSharedPreferences("NewCheckersPreferences", Context.MODE_PRIVATE).getInt("GameIndex", 1);
	}
	
	public static int getColorIndex(Context ctx){
		return ctx.getSharedPreferences("NewCheckersPreferences", Context.MODE_PRIVATE).getInt("ColorIndex", 0);
	}
	
	
	void emptyRulesButtons(){
		// Resets all five rule buttons to the unpressed background. Their ids, btnSettGame1 to
		// btnSettGame5, are looked up by name.
		for (int i = 1; i < 6; i++) {
			int resID = getResources().getIdentifier("btnSettGame"+Integer.toString(i), "id",
	                getPackageName());
			Button btn=(Button) findViewById(resID);
			
			btn.setBackgroundResource(R.drawable.back_btn_menu);

		}
		
	}


	void selectRule(int index){
		
		// Clearing first leaves one pressed button; for example, index 3 resets buttons 1 to 5 and
		// then marks btnSettGame3.
		emptyRulesButtons();
		int resID = getResources().getIdentifier("btnSettGame"+Integer.toString(index), "id", getPackageName());
		Button btn=(Button) findViewById(resID);
		btn.setBackgroundResource(R.drawable.back_btn_menu_pressed);
		
		
	}
	
	void selectColor(int colorIndex){
		if (colorIndex==0) {
			((ImageView) findViewById(R.id.ivSettCheckWhite)).setImageResource(R.drawable.checker_white_pressed);
			((ImageView) findViewById(R.id.ivSettCheckBlack)).setImageResource(R.drawable.checker_black);
		}
		else {
			((ImageView) findViewById(R.id.ivSettCheckWhite)).setImageResource(R.drawable.checker_white);
			((ImageView) findViewById(R.id.ivSettCheckBlack)).setImageResource(R.drawable.checker_black_pressed);
		}
	}
	
	
	
	void loadSettings(){
		gameIndex=GetSettings().getInt("GameIndex", 1);
		colorIndex=GetSettings().getInt("ColorIndex", 0);
		// start from the stored choices so leaving without a click changes nothing
		clicked=gameIndex;
		clickedColor=colorIndex;
		
		selectColor(colorIndex);
		selectRule(gameIndex);
	}
	
	void saveSettings(){
		boolean newGame=false;
		SharedPreferences.Editor prefEditor = GetSettings().edit();
		

		
		// Example: the loaded rule is 1 and the player tapped 4, so clicked is 4. The value 4 is
		// stored and a new game is flagged. Tapping 1 again would store nothing.
		if (clicked!=gameIndex) {
			prefEditor.putInt("GameIndex",clicked);
			gameIndex=clicked;
			newGame=true;
		}	
		
		if (clickedColor!=colorIndex) {
			prefEditor.putInt("ColorIndex",clickedColor);	
			colorIndex=clickedColor;
			newGame=true;
		}
		
		// commit writes synchronously, and it runs even when nothing was put.
		prefEditor.commit();
		
		// A change of rule or colour sets NeedRestart to true, and no change sets it to false.
		if (fromMenu==false) {
			if (newGame!=true) {				
				ActivityGame.NeedRestart=false;
			}else {				
				ActivityGame.NeedRestart=true;
			}
		}			
		// Finishing here means every save closes the screen, including the save in onStop.
		finish();		
	}
	
	View.OnClickListener change_color= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			soundClass.playSound(SoundClass.SOUND_CLICK);

			// The tag set in initializeControls is the colour index: 0 for white, 1 for black.
			clickedColor=(Integer) v.getTag();
			selectColor(clickedColor);
		}
	};
	
	public void initializeControls(){
		
		Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/georgiaz.ttf");
		
		   //set buttons 
		for (int i = 1; i < 6; i++) {
			int resID = getResources().getIdentifier("btnSettGame"+Integer.toString(i), "id",getPackageName());
			Button btn=(Button) findViewById(resID);
			// The tag carries the rule number, 1 to 5, which the click handler reads back.
			btn.setTag(i);
			btn.setTypeface(tf);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					soundClass.playSound(SoundClass.SOUND_CLICK);					
					clicked=(Integer) v.getTag();
					selectRule(clicked);
				}
			});
		}
		
		
		ImageView ivSettCheckWhite=(ImageView) findViewById(R.id.ivSettCheckWhite);
		ivSettCheckWhite.setOnClickListener(change_color);
		ivSettCheckWhite.setTag(0);
		
		ImageView ivSettCheckBlack=(ImageView) findViewById(R.id.ivSettCheckBlack);
		ivSettCheckBlack.setOnClickListener(change_color);
		ivSettCheckBlack.setTag(1);
		
		
		ImageView ivSettingsMenu=(ImageView) findViewById(R.id.ivSettingsMenu);
		ivSettingsMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundClass.playSound(SoundClass.SOUND_CLICK);

				// Leaves without an explicit save, but onStop still saves the pending choices.
				finish();
			}
		});
		
		
		TextView tvSettChoose=(TextView) findViewById(R.id.tvSettChoose);
		tvSettChoose.setTypeface(tf);
		
		
		TextView tvSettChekColor=(TextView) findViewById(R.id.tvSettChekColor);
		tvSettChekColor.setTypeface(tf);
		

		
	}
	
}
