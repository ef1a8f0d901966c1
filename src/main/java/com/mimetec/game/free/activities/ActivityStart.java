/*
 * Runs the start menu. It sets up a full-screen window, initialises one ad library, and wires the
 * menu controls with a custom font and a click sound. It then picks an ad source at random. About
 * one launch in five loads a full ad from the second library directly. Otherwise it asks the first
 * library for an ad and falls back to the second when that reports no ad or an error. Menu taps
 * open the game, settings or help screen, or a store page in a browser.
 */
package com.mimetec.game.free.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mimetec.game.free.R;
import com.cyratro.sdk.AdListener;
import com.cyratro.sdk.Ads;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class ActivityStart extends Activity {
	private static final String TAG = "ActivityStart";
	
	Context ctx;
	SoundClass soundClass;

	private StartAppAd startAppAd;
	private boolean backPressed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		// This library is set up on every launch because either branch below can end up loading
		// from it.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		
		setContentView(R.layout.activity_start);
		
		
		
		ctx=getApplicationContext();
		
		
		
		
		initializeControls();		
		soundClass=new SoundClass(ctx);
		
		
		
		// Math.random returns a value in [0,1), so values above 0.8 take this branch on roughly
		// 20% of launches.
		if (Math.random()>0.8) {
			showOtherAd();
		}
		else {
			Log.e(TAG, "startActivity");
			Ads.init(this, "YOUR_OMELET_APP_ID");
		    Ads.setAdListener(new AdListener() {
		        @Override
		        public void onNoAd() {
		        	// With no ad from the first source, it falls back to loading one from the
		        	// second.
		        	showOtherAd();
		        }

		        @Override
		        public void onAdReady() {
		    		Log.e(TAG, "onAdReady");
		        }

		        @Override
		        public void onBannerClick() {
		    		Log.e(TAG, "onBannerClick");
		        }

		        @Override
		        public void onAdClose() {
		    		Log.e(TAG, "onAdClose");
		        }

				@Override
				public void onAdError() {
					showOtherAd();
		    		
				}
		    });
		    Ads.requestAd();
		}
		
	    
	}
	
	
	 /**
	  * Loads an ad from the other source, StartApp, and shows it on arrival.
	  */
	 private void showOtherAd() {
		// Each call makes a new loader and keeps it in startAppAd, replacing any earlier one.
		startAppAd = new StartAppAd(this);
		startAppAd.loadAd(new AdEventListener() {		
			@Override
	    	public void onReceiveAd(Ad ad) {
				Log.e("TAG", ad.getState() + " onReceiveAd");
				// Shown as soon as it arrives, with no further check from this screen.
				ad.show();
	    	}
			@Override
	    	public void onFailedToReceiveAd(Ad ad) {
				Log.e("TAG", ad.getErrorMessage() + " onFailedToReceiveAd");
	    	}
	    });
	    }
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		soundClass.release();
		super.onDestroy();
	}

	
    
    
	
	View.OnClickListener button_click=new View.OnClickListener() {
		
		
		
		@Override
		public void onClick(View v) {
			soundClass.playSound(SoundClass.SOUND_CLICK);

			switch (v.getId()) {
			case R.id.btnNewGame:
				MyStaff.startGameActivity(ctx);
				break;

			case R.id.btnSettings:
				// true tells the settings screen that the menu opened it, so it leaves the game's
				// restart flag alone.
				MyStaff.showActivitySettings(ctx,true);
				break;

			case R.id.btnHelp:
				MyStaff.showActivityHelp(ctx);
				break;
				
			case R.id.tvStartMoreApps:
				// Opened in whatever app handles ACTION_VIEW for this address.
				Uri uri = Uri.parse("https://play.google.com");
			    Intent in = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(in);
				break;

			
			}
			
		}
	};
	
	
	
	void initializeControls(){
		Typeface tf=Typeface.createFromAsset(ctx.getAssets(), "fonts/georgiaz.ttf");
		
		Button btnNewGame=(Button) findViewById(R.id.btnNewGame);
		btnNewGame.setOnClickListener(button_click);
		btnNewGame.setTypeface(tf);
		
		Button btnSettings=(Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(button_click);
		btnSettings.setTypeface(tf);
		
		Button btnHelp=(Button) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(button_click);
		btnHelp.setTypeface(tf);
		
		
		
		TextView btnMoreApps=(TextView) findViewById(R.id.tvStartMoreApps);
		btnMoreApps.setOnClickListener(button_click);
		btnMoreApps.setTypeface(tf);
		

		
	}
	
	
	
}
