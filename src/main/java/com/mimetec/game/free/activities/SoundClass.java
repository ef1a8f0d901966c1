/*
 * Loads nine short clips from assets into one SoundPool and plays them by index at the ring
 * stream's current volume, but only while the stored sound switch is on. The switch is kept in a
 * preferences file named after the package and is read again on each play, so a change made
 * through any instance applies everywhere. The isSound field only mirrors it for logging. Each
 * owner calls release when its screen is destroyed.
 */
package com.mimetec.game.free.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SoundClass {
	
	/**
	 * These are indices into soundIDs, in the order createSoundPoolsArray adds the clips; 4 and 8
	 * both load the popup clip.
	 */
	public static int SOUND_CLICK=0;
	public static int SOUND_MOVE=1;
	public static int SOUND_GAME_LOSE=2;
	public static int SOUND_GAME_START=3;
	public static int SOUND_DIALOG=4;
	public static int SOUND_TAKE_BIT=5;
	public static int SOUND_ACCEPT=6;
	public static int SOUND_GAME_WIN=7;
	public static int SOUND_MENU=8;
	
	
	SoundPool soundPool;
	ArrayList<Integer> soundIDs=new  ArrayList<Integer>();
	
	String TAG="SOUND_CLASS";
	Context ctx;
	
	private boolean isSound;

	
	public SoundClass(Context context){
		ctx=context;
		createSoundPoolsArray();
		isSound=getSound();
		Log.i(TAG, "SoundClass = "+isSound);
	}

	public void refreshSoundIcon(ImageView ivSound){		
        
		Log.i(TAG, "refreshSoundIcon = "+isSound);
		
		
		if (getSound()) {
			ivSound.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
		}
		else {
			ivSound.setImageResource(android.R.drawable.ic_lock_silent_mode);
		}
		
		
		
	}
	
	private void setSound(boolean isOn) {
		SharedPreferences prefs=ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor pref=prefs.edit();
    	
    	pref.putBoolean("isSound", isOn);
    	pref.commit();
    	isSound=isOn;	   	    	
    	
    	Log.i(TAG, "SetSound = "+isSound);
    }
	
	public void switchSound(){
		// Reads the stored value rather than the field, so the toggle is right even when another
		// instance changed it.
		setSound(!getSound());		
		Log.i(TAG, "SwitchSound = "+isSound);
	}
	
	private boolean getSound() {
		Log.i(TAG, "getSound = "+isSound);
		return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getBoolean("isSound", true);
    }


	public void playSound(int soundIndex){
		Log.i(TAG, "playSound = "+isSound);
		
		if (getSound()) {
			AudioManager audioManager=(AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	        // Get the volume
	        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	        // Scales playback to the ring stream's level; for example, level 5 of 7 gives about
	        // 0.71 for both channels.
	        float volume = actualVolume / maxVolume;
	        
			// Plays at priority 1, with no loop and normal rate; the index must be 0 to 8, or get
			// throws.
			soundPool.play(soundIDs.get(soundIndex), volume, volume, 1, 0, 1f);
		}
		
	}
	
	void createSoundPoolsArray(){
		
		
	    // Allows up to ten clips to play at once, on the ring stream so that the volume computed
	    // in playSound matches.
	    soundPool= new SoundPool(10, AudioManager.STREAM_RING, 0);
			 
		soundIDs.add(getSoundId("sound_click.mp3"));
		soundIDs.add(getSoundId("sound_move.mp3"));
		soundIDs.add(getSoundId("sound_lose.mp3"));		
		soundIDs.add(getSoundId("sound_new_game.mp3"));
		soundIDs.add(getSoundId("sound_popup.mp3"));
		soundIDs.add(getSoundId("sound_take_bit.mp3"));
		soundIDs.add(getSoundId("sound_take.mp3"));
		soundIDs.add(getSoundId("sound_win.mp3"));
		soundIDs.add(getSoundId("sound_popup.mp3"));
		
		
	}
	
	private int getSoundId(String soundPath){
		AssetFileDescriptor afd = null;
		try {
			afd = ctx.getAssets().openFd(soundPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int soundId=soundPool.load(afd,1);
		// The pool keeps its own copy of the descriptor, so the asset's is closed here.
		try {
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return soundId;
	}
	
	/**
	 * Frees the pool and its clips; called when the screen that built this object is destroyed.
	 */
	public void release(){
		soundPool.release();
	}
}
