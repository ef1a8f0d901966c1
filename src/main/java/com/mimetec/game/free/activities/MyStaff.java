/*
 * Static helpers that start each screen of the app from any context, plus a stored vibration
 * switch. Each start sets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity
 * from a non-activity context such as the application context the callers pass. The vibration flag
 * lives in its own preferences file, separate from the settings screen's file.
 */
package com.mimetec.game.free.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class MyStaff {
	
	public static void showActivityHelp(Context ctx){
		Intent intent = new Intent(ctx,ActivityHelp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public static void showActivitySettings(Context ctx,boolean fromMenu){
		Intent intent = new Intent(ctx,ActivitySettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	Bundle bundle = new Bundle();
    	// The settings screen reads this key in onCreate to decide whether to update the game's
    	// restart flag.
    	bundle.putBoolean("fromMenu", fromMenu);
    	intent.putExtras(bundle);
    	
    	ctx.startActivity(intent);
	}
	
	public static void showActivityBest(Context ctx){
		Intent intent = new Intent(ctx,ActivityBest.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public static void startGameActivity(Context ctx){		
		Intent intent = new Intent(ctx,ActivityGame.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);		
	}
	
	public static void startClosing(Context ctx){
		Intent intent = new Intent(ctx, ActivityStart.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("closing", 1);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}
	
	  static void saveVibrateSettings(boolean vibrate,Context ctx) {
	        SharedPreferences settings = ctx.getSharedPreferences("preferences",
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor prefEditor = settings.edit();

	        prefEditor.putBoolean("vibrate", vibrate);
	        prefEditor.commit();
	        
	    }
	    
	  static boolean getVibrateSettings(Context ctx) {
	        
	        SharedPreferences settings=ctx.getSharedPreferences("preferences",
	                Context.MODE_PRIVATE);
	        
	        // Defaults to true, so vibration stays on until it is saved as off.
	        return settings.getBoolean("vibrate", true);
	        
	    }

}
