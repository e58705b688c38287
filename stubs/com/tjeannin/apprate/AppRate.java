// Small working replacement for the AppRate library, which no registry serves: it counts the
// launches, keeps the first launch date and, once both minimums are met, asks for a rating.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Each init adds one to the stored launch count, keeps the first launch time, and shows the dialog
 * once both minimums are met; Rate it and Never set the flag that stops further prompts, Later
 * does not. With crashes excluded, a default exception handler installed once per process records
 * a crash flag, then passes on.
 */
public class AppRate implements DialogInterface.OnClickListener {
	public static final String PREFS_NAME = "apprate_prefs";
	public static final String LAUNCH_COUNT = "launch_count";
	public static final String FIRST_LAUNCH = "first_launch";
	public static final String DONT_SHOW = "dont_show";
	public static final String CRASHED = "crashed";

	private static boolean watchingCrashes;

	private final Activity activity;
	private final SharedPreferences preferences;
	private boolean showIfHasCrashed = true;
	private long minDaysUntilPrompt;
	private long minLaunchesUntilPrompt;

	public AppRate(Activity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfCrash) {
		showIfHasCrashed = showIfCrash;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDays) {
		minDaysUntilPrompt = minDays;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunches) {
		minLaunchesUntilPrompt = minLaunches;
		return this;
	}

	/**
	 * Counts this launch and shows the prompt when the minimums are met, unless it was ended for
	 * good or the app has crashed while crashes are to be left out.
	 */
	public void init() {
		long now = System.currentTimeMillis();
		long launches = preferences.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
		preferences.edit().putLong(LAUNCH_COUNT, launches)
				.putLong(FIRST_LAUNCH, firstLaunch).commit();
		if (!showIfHasCrashed)
			watchCrashes();
		if (preferences.getBoolean(DONT_SHOW, false)
				|| (!showIfHasCrashed && preferences.getBoolean(CRASHED, false)))
			return;
		if (launches >= minLaunchesUntilPrompt
				&& now - firstLaunch >= minDaysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
			new AlertDialog.Builder(activity).setTitle("Rate this app")
					.setMessage("Would you rate this app in the store?")
					.setPositiveButton("Rate it", this)
					.setNeutralButton("Later", this)
					.setNegativeButton("Never", this).show();
		}
	}

	private void watchCrashes() {
		if (watchingCrashes)
			return;
		watchingCrashes = true;
		final Thread.UncaughtExceptionHandler previous = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				preferences.edit().putBoolean(CRASHED, true).commit();
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + activity.getPackageName())));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (which != DialogInterface.BUTTON_NEUTRAL)
			preferences.edit().putBoolean(DONT_SHOW, true).commit();
		dialog.dismiss();
	}
}
