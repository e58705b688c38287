package com.melvolio.nameofallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.tjeannin.apprate.AppRate;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class DelayedPromptTest extends AppTest {
	/** Launches and the first launch date as if the app had started before. */
	static void launchedBefore(long launches, long days) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppRate.PREFS_NAME, 0);
		prefs.edit().putLong(AppRate.LAUNCH_COUNT, launches).putLong(AppRate.FIRST_LAUNCH,
				System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS).commit();
	}

	@Test
	public void ratePromptShowsThirtySecondsAfterTheTwentiethLaunchAfterSevenDays() throws Exception {
		launchedBefore(19, 7);
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void ratePromptWaitsForBothMinimums() {
		MainActivity main = startMain().get();
		for (long[] before : new long[][] { { 19, 6 }, { 18, 7 } }) {
			launchedBefore(before[0], before[1]);
			new AppRate(main).setShowIfAppHasCrashed(false).setMinDaysUntilPrompt(main.minDayUntilPrompt)
					.setMinLaunchesUntilPrompt(main.minLaunchesUntilPrompt).init();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void sixthDetailsOpeningShowsAnAdThirtySecondsAfterItLoads() throws Exception {
		MainActivity main = startMain().get();
		for (int i = 0; i < 5; i++)
			openDetails(main, 0);
		assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).isEmpty());
		openDetails(main, 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(InterstitialAd.TAG);
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg.startsWith("loadAd"));
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag(InterstitialAd.TAG).size() == 2));
		assertTrue(ShadowLog.getLogsForTag(InterstitialAd.TAG).get(1).msg.startsWith("show"));
	}
}
