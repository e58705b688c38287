/*
 * Keeps at most one MediaPlayer in a static field shared app-wide: play releases the previous one
 * before creating the next, and stopPlaying nulls the field, so isPlaying reports false
 * afterwards.
 */
package com.melvolio.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One shared player for the names' sounds.
 */
public class PlayerUtils {
	public static MediaPlayer mPlayer;

	/**
	 * Stops whatever plays, then plays the raw resource resId.
	 */
	public static void play(Context context, int resId) {
		stopPlaying();
		mPlayer = MediaPlayer.create(context, resId);
		mPlayer.start();
	}

	public static boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public static void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
