/*
 * Plays the game's audio through two Android channels: a SoundPool that the constructor preloads
 * with short clips from one of two equal-length resource tables, and a single MediaPlayer for
 * background tracks chosen from SOUND_BG_IDX. playBgSound filters a request and hands looping ones
 * to playMP3, which stops and releases any current MediaPlayer before creating and starting a new
 * one, so one instance plays at most one background track. Both playSound overloads map a sound
 * number to its pool ID through soundIds and play it at a volume either scaled from the live music
 * stream volume or passed in. audioManager and soundIds are static, so each new instance replaces
 * them for every caller.
 */
package com.norrivex.hero.immortal.blade;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SndPlayer implements MediaPlayer.OnPreparedListener{
	/**
	 * Effect pool, capped at 15 simultaneous streams in the constructor.
	 */
	public final SoundPool soundPool;
	public MediaPlayer mediaPlayer;
	public Context context;
	/**
	 * Static and reassigned by every constructor; getAudioManager returns it and playSound(int,
	 * boolean) reads the live stream volume from it.
	 */
	public static AudioManager audioManager;
	public int volume;
	/**
	 * Pool IDs indexed by the same sound number as the rows of PLAYERS_RES_IDS; a slot holding -1
	 * is loaded on demand by either playSound overload.
	 */
	public static int[] soundIds;
	
	/**
	 * Row 0 is the default set and row 1 is chosen when MMain.LANGUAGE_KR is set; the rows differ
	 * only at indices 1, 36, 44, 48 and 57 to 64.
	 */
	public static final int[][] PLAYERS_RES_IDS = {
		{
			R.raw.snd00,
			R.raw.snd65,
			R.raw.snd02,
			R.raw.snd03,
			R.raw.snd04,
			R.raw.snd05,
			R.raw.snd06,
			R.raw.snd07,
			R.raw.snd08,
			R.raw.snd09,
			R.raw.snd10,
			R.raw.snd11,
			R.raw.snd12,
			R.raw.snd13,
			R.raw.snd14,
			R.raw.snd15,
			R.raw.snd16,
			R.raw.snd17,
			R.raw.snd18,
			R.raw.snd19,
			R.raw.snd20,
			R.raw.snd21,
			R.raw.snd22,
			R.raw.snd23,
			R.raw.snd24,
			R.raw.snd25,
			R.raw.snd26,
			R.raw.snd27,
			R.raw.snd28,
			R.raw.snd29,
			R.raw.snd30,
			R.raw.snd31,
			R.raw.snd32,
			R.raw.snd33,
			R.raw.snd34,
			R.raw.snd35,
			R.raw.snd66,
			R.raw.snd37,
			R.raw.snd38,
			R.raw.snd39,
			R.raw.snd40,
			R.raw.snd41,
			R.raw.snd42,
			R.raw.snd43,
			R.raw.snd67,
			R.raw.snd45,
			R.raw.snd46,
			R.raw.snd47,
			R.raw.snd68,
			R.raw.snd49,
			R.raw.snd50,
			R.raw.snd51,
			R.raw.snd52,
			R.raw.snd53,
			R.raw.snd54,
			R.raw.snd55,
			R.raw.snd56,
			R.raw.snd57,
			R.raw.snd58,
			R.raw.snd59,
			R.raw.snd60,
			R.raw.snd61,
			R.raw.snd62,
			R.raw.snd63,
			R.raw.snd64,
		},	
		{
			R.raw.snd00,
			R.raw.snd77,
			R.raw.snd02,
			R.raw.snd03,
			R.raw.snd04,
			R.raw.snd05,
			R.raw.snd06,
			R.raw.snd07,
			R.raw.snd08,
			R.raw.snd09,
			R.raw.snd10,
			R.raw.snd11,
			R.raw.snd12,
			R.raw.snd13,
			R.raw.snd14,
			R.raw.snd15,
			R.raw.snd16,
			R.raw.snd17,
			R.raw.snd18,
			R.raw.snd19,
			R.raw.snd20,
			R.raw.snd21,
			R.raw.snd22,
			R.raw.snd23,
			R.raw.snd24,
			R.raw.snd25,
			R.raw.snd26,
			R.raw.snd27,
			R.raw.snd28,
			R.raw.snd29,
			R.raw.snd30,
			R.raw.snd31,
			R.raw.snd32,
			R.raw.snd33,
			R.raw.snd34,
			R.raw.snd35,
			R.raw.snd78,
			R.raw.snd37,
			R.raw.snd38,
			R.raw.snd39,
			R.raw.snd40,
			R.raw.snd41,
			R.raw.snd42,
			R.raw.snd43,
			R.raw.snd79,
			R.raw.snd45,
			R.raw.snd46,
			R.raw.snd47,
			R.raw.snd80,
			R.raw.snd49,
			R.raw.snd50,
			R.raw.snd51,
			R.raw.snd52,
			R.raw.snd53,
			R.raw.snd54,
			R.raw.snd55,
			R.raw.snd56,
			R.raw.snd69,
			R.raw.snd70,
			R.raw.snd71,
			R.raw.snd72,
			R.raw.snd73,
			R.raw.snd74,
			R.raw.snd75,
			R.raw.snd76,
		},		
	};
	
	/**
	 * Indexed by the soundIdx given to playMP3, so valid values are 0 to 7.
	 */
	public static int[] SOUND_BG_IDX = { R.raw.bg0,R.raw.bg1,R.raw.bg2,R.raw.bg3,R.raw.bg4,R.raw.bg5,R.raw.bg6,R.raw.bg7 };

	public SndPlayer(Context c) {
		context = c;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Snapshot taken once; getVolume returns this value, not the current stream volume.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
	    soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(15).build();
	    soundIds = new int[PLAYERS_RES_IDS[0].length];
        // The table for the current language (table 1 when LANGUAGE_KR is set) is preloaded here,
        // so each slot holds a pool ID rather than -1.
        for (int i = 0; i < soundIds.length; i++)soundIds[i] = soundPool.load(context, PLAYERS_RES_IDS[MMain.LANGUAGE_KR ? 1 : 0][i], 1);
	}
	public void loadResource() {}

	public static AudioManager getAudioManager() {return audioManager;}
	public void pause() { if (mediaPlayer != null) mediaPlayer.pause(); }
	/**
	 * Set by playBgSound and playSound(int, boolean) to the latest request; nothing in this class
	 * reads them back.
	 */
	public boolean looping; 
	public int lastSoundId;
	public void restart() {}
	public int getVolume() {return volume;}
	@Override public void onPrepared(MediaPlayer mp) {}
	public synchronized void play(byte[] track, boolean looping) {}
	
	/**
	 * Returns on -1 or when Data.options[4] is 0; a non-looping request only updates looping and
	 * lastSoundId and plays nothing.
	 */
	public void playBgSound(int soundId, boolean isLooping, float vol) {
		if(soundId == -1)return;
		if(Data.options[4] == 0) return;
		
		looping = isLooping;
		lastSoundId = soundId;
		if(looping){
			try {
				playMP3(soundId, looping, vol);
			} catch (Exception e) {
				e.printStackTrace();
				MMain.LOG("PLAY SOUND EXCEPTION---------2--------->" + e);				
			}
		}
	}
	
	/**
	 * MediaPlayer.create returns an already prepared player or null, so start is called directly;
	 * only IllegalStateException is caught here, and an out-of-range index reaches playBgSound's
	 * broader catch.
	 */
	public void playMP3(int soundIdx, boolean isLooping, float vol) {
		try {
			stop();
			this.mediaPlayer = MediaPlayer.create(context, SOUND_BG_IDX[soundIdx]);
			if (this.mediaPlayer != null) {
				this.mediaPlayer.setOnPreparedListener(this);
				this.mediaPlayer.setVolume(vol, vol);
		   		this.mediaPlayer.setLooping(isLooping);
		   		this.mediaPlayer.start();
		   	} 
		} catch (IllegalStateException e) {	
			e.printStackTrace();
			MMain.LOG("PLAY SOUND EXCEPTION---------3--------->" + e);
		}
	}
	
	/**
	 * Returns at once when Data.options[5] is 1.
	 */
	public void playSound(int soundId, boolean isLooping) {
		if(Data.options[5] == 1) return;		
		looping = isLooping;
		lastSoundId = soundId;
		int fx = 0;
		
		// fx is 1 for sounds 45, 46, 47, 52 and above 56, else 0, and serves as both load priority
		// and play priority.
		if(soundId == 45 || soundId == 46 || soundId == 47 || soundId == 52 || soundId > 56){
			fx = 1;
		}
		try {
			if(soundIds[soundId] == -1){
				soundIds[soundId] = soundPool.load(context, PLAYERS_RES_IDS[0][soundId], fx);
			}
			// Volume is the stream volume times 0.06, or 0.03 when MMain.PAUSE_EFFSND is set; a
			// stream volume of 10 gives 0.6 or 0.3. The loop argument 0 plays the clip once
			// whatever isLooping says.
			int streamVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
	        
	        if(MMain.PAUSE_EFFSND)soundPool.play(soundIds[soundId], streamVolume*0.03f, streamVolume*0.03f, fx, 0, 1);
	        else soundPool.play(soundIds[soundId], streamVolume*0.06f, streamVolume*0.06f, fx, 0, 1);
		} catch (Exception e) {
			e.printStackTrace();
			MMain.LOG("PLAY SOUND EXCEPTION---------0--------->" + e);
		}
	}

	/**
	 * Each step must run in this order on a live player; if one throws, the catch still releases
	 * and nulls the field so the next playMP3 starts clean.
	 */
	public void stop() {
		try {			
			if(mediaPlayer != null) {
				mediaPlayer.stop(); 
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				System.gc();
		   	}
		} catch (Exception e) {
			if(mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * The caller's volume is used directly for both channels and halved under MMain.PAUSE_EFFSND,
	 * so 0.8 becomes 0.4; a missing slot is loaded from the current language row at priority 2.
	 */
	public void playSound(int soundId, float volume) {
		if(soundId == -1)return;
		
		float streamVolume = volume; 
		if(MMain.PAUSE_EFFSND){streamVolume/=2f; } 
		
		try {
			if(soundIds[soundId] == -1){
				soundIds[soundId] = soundPool.load(context, PLAYERS_RES_IDS[MMain.LANGUAGE_KR ? 1 : 0][soundId], 2);
			}
			soundPool.play(soundIds[soundId], streamVolume, streamVolume, 2, 0, 1);
		} catch (Exception e) {
			e.printStackTrace();
			MMain.LOG("PLAY SOUND EXCEPTION---------1--------->" + e);
		}
	}
}
