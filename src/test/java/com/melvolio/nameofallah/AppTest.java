/*
 * Base for the app-level Robolectric tests: it gives every MediaPlayer a fixed duration and clears
 * the shared database and player after each test. Robolectric starts no activity by itself, so the
 * helpers build each next activity from the intent the previous one started. Time moves only when
 * a helper idles the main looper.
 */
package com.melvolio.nameofallah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.melvolio.db.DatabaseAccessor;
import com.melvolio.utils.PlayerUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its launcher does and opens details as a grid click does. Every clip lasts
 * one second.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Milliseconds, so idle(CLIP) carries the looper to the end of one clip.
	 */
	static final long CLIP = 1000;

	@Before
	public void clips() {
		// Every source gets this duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) CLIP, 0));
	}

	@After
	public void closeDatabase() {
		DatabaseAccessor.closeDB();
		// Clears the static reference so playing() in the next test does not see this test's
		// player.
		PlayerUtils.mPlayer = null;
	}

	static ActivityController<MainActivity> startMain() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup runs create, start, resume and visible, and idle(0) then runs tasks already due.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		idle(0);
		return main;
	}

	static ActivityController<DetailsActivity> openDetails(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// getChildAt takes a child index, which equals the adapter position only while the grid
		// sits at the top.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
		idle(0);
		return details;
	}

	static void idle(long millis) {
		// Advances the looper's clock by millis and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets animations run by drawing the screen frame by frame. */
	static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		// Needs the laid-out root size, because a zero width or height makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Steps of 16 ms: 1000 ms draws 63 frames, at t = 0, 16, ... 992.
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			root.draw(canvas);
		}
	}

	static int noa(int n) {
		// n is one-based, so grid position 2 plays noa(3); getIdentifier gives 0 for a name with
		// no raw resource.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier("noa" + n, "raw",
				"com.melvolio.nameofallah");
	}

	/** Drags a finger across the view, from one point to another, as a swipe does. */
	static void drag(View view, int fromX, int fromY, int toX, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Ten moves 20 ms apart, each a tenth of the way: from x 300 to 20 they run 272, 244, ...
		// 20, and the finger lifts at 400 ms.
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The raw resource that plays now, or 0. */
	static int playing() {
		// isPlaying rules out a null player before shadowOf sees it.
		return PlayerUtils.isPlaying() ? shadowOf(PlayerUtils.mPlayer).getSourceResId() : 0;
	}

	/** Idles the main looper until the app's own delayed threads have made the condition true. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 100 ms, about 40 s. The app's threads run on the wall clock, so
		// the test really sleeps and then idles to run whatever they posted.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle(0);
		}
		return condition.getAsBoolean();
	}
}
