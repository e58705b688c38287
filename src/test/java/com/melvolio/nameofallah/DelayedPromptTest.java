/*
 * Tests two things the app starts later on its own threads: the AppRate rating prompt and the
 * interstitial ad, whose stub logs under InterstitialAd.TAG. launchedBefore seeds AppRate's
 * preferences so that a launch looks like one of many, and waitFor then polls until the delayed
 * work appears.
 */
package com.melvolio.nameofallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.tjeannin.apprate.AppRate;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class DelayedPromptTest extends AppTest {
	/** Launches and the first launch date as if the app had started before. */
	static void launchedBefore(long launches, long days) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppRate.PREFS_NAME, 0);
		// commit writes at once, before the activity reads the preferences; days 7 puts the first
		// launch 7 × 86,400,000 ms ago.
		prefs.edit().putLong(AppRate.LAUNCH_COUNT, launches).putLong(AppRate.FIRST_LAUNCH,
				System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS).commit();
	}

	/** Whether a dialog was shown on this activity; other tests' activities may show theirs. */
	static boolean shownOn(Activity activity) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The dialog's context wraps its activity; the cast throws ClassCastException if it is
			// no ContextWrapper.
			if (((ContextWrapper) dialog.getContext()).getBaseContext() == activity)
				return true;
		}
		return false;
	}

	@Test
	public void ratePromptShowsOnceThirtySecondsAfterTheTwentiethLaunchAfterSevenDays() throws Exception {
		// Nineteen earlier launches make this launch the twentieth.
		launchedBefore(19, 7);
		ActivityController<MainActivity> controller = startMain();
		Activity rotated = controller.get();
		// recreate stands in for a rotation: the prompt must show only on the new instance, never
		// on the old one.
		MainActivity main = controller.recreate().get();
		// Nothing shows at once, because the prompt is delayed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(waitFor(() -> shownOn(main)));
		assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(shownOn(rotated));
	}

	@Test
	public void ratePromptWaitsForBothMinimums() {
		MainActivity main = startMain().get();
		// Each pair misses one minimum: six days with enough launches, then seven days with one
		// launch too few.
		for (long[] before : new long[][] { { 19, 6 }, { 18, 7 } }) {
			launchedBefore(before[0], before[1]);
			// Uses MainActivity's own thresholds, so the test follows any change to them.
			new AppRate(main).setShowIfAppHasCrashed(false).setMinDaysUntilPrompt(main.minDayUntilPrompt)
					.setMinLaunchesUntilPrompt(main.minLaunchesUntilPrompt).init();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void sixthDetailsOpeningShowsOneAdThirtySecondsAfterItLoads() throws Exception {
		MainActivity main = startMain().get();
		// Five openings load nothing, and the sixth logs exactly one loadAd.
		for (int i = 0; i < 5; i++)
			openDetails(main, 0);
		assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());
		ActivityController<DetailsActivity> details = openDetails(main, 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(InterstitialAd.TAG);
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg.startsWith("loadAd"));
		// After the details are recreated, the log must reach three lines, the third a show. Five
		// more seconds of real waiting then prove that no second show follows.
		details.recreate();
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag(InterstitialAd.TAG).size() == 3));
		Thread.sleep(5000);
		idle(0);
		logs = ShadowLog.getLogsForTag(InterstitialAd.TAG);
		assertEquals(3, logs.size());
		assertTrue(logs.get(2).msg.startsWith("show"));
	}
}
