/*
 * Drives DetailsActivity through the main grid: page content, swipes that go round at both ends,
 * playing one name or all of them, Up, and where the q line comes from. The ten names run from
 * Ar-Rahman at position 0, through Al-Malik at 2 and Al-Quddus at 3, to Al-Mutakabbir at 9.
 */
package com.melvolio.nameofallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolio.db.DatabaseAccessor;
import com.melvolio.db.DatabaseHelper;
import com.melvolio.utils.PlayerUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DetailsActivityTest extends AppTest {
	/** The page that the pager shows now. */
	static View page(DetailsActivity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager_layout);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset;
			// mid-scroll there may be none, which gives null.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		return null;
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesShowTheNameAndSwipe() {
		DetailsActivity details = openDetails(startMain().get(), 2).get();
		View page = page(details);
		assertEquals("الْمَلِكُ", text(page, R.id.tvDisplayBase));
		assertEquals("Al-Malik", text(page, R.id.tvDisplayTrans));
		assertEquals("The King", text(page, R.id.tvDisplayMeaning));
		assertEquals("Al-Hashr 59:23", text(page, R.id.tvDisplayQ));
		// A 280 px right-to-left drag moves to the next page, and the frames let the settle
		// animation finish.
		drag(details.findViewById(R.id.pager_layout), 300, 200, 20, 200);
		frames(details, 1000);
		assertEquals("Al-Quddus", text(page(details), R.id.tvDisplayTrans));
	}

	@Test
	public void swipingPastEitherEndGoesRound() {
		DetailsActivity details = openDetails(startMain().get(), 9).get();
		// On the last page a forward drag cannot move, so the pager goes round to position 0.
		drag(details.findViewById(R.id.pager_layout), 300, 200, 20, 200);
		frames(details, 1000);
		assertEquals("Ar-Rahman", text(page(details), R.id.tvDisplayTrans));
		// A left-to-right drag on page 0 likewise goes round to the last name.
		drag(details.findViewById(R.id.pager_layout), 50, 200, 330, 200);
		frames(details, 1000);
		assertEquals("Al-Mutakabbir", text(page(details), R.id.tvDisplayTrans));
	}

	@Test
	public void playImagePlaysTheNameOnceAndScrollingStopsIt() {
		DetailsActivity details = openDetails(startMain().get(), 2).get();
		View play = page(details).findViewById(R.id.pager_play);
		play.performClick();
		assertEquals(noa(3), playing());
		Object player = PlayerUtils.mPlayer;
		// A second tap while the name plays keeps the same player instead of restarting it.
		play.performClick();
		assertSame(player, PlayerUtils.mPlayer);
		// A 100 px drag, without any frames drawn, already stops the sound.
		drag(details.findViewById(R.id.pager_layout), 300, 200, 200, 200);
		assertEquals(0, playing());
	}

	@Test
	public void playAllGoesOnFromThePageAndWraps() {
		ActivityController<DetailsActivity> controller = openDetails(startMain().get(), 8);
		DetailsActivity details = controller.get();
		shadowOf(details).clickMenuItem(R.id.action_playlist);
		// Play all starts at the shown page, position 8, so it plays noa(9). Each idle(CLIP) ends
		// one clip, and after noa(10) it wraps to noa(1) and turns the pager back to Ar-Rahman.
		assertEquals(noa(9), playing());
		idle(CLIP);
		assertEquals(noa(10), playing());
		idle(CLIP);
		assertEquals(noa(1), playing());
		assertEquals("Ar-Rahman", text(page(details), R.id.tvDisplayTrans));
		// Pausing the activity stops playback.
		controller.pause();
		assertEquals(0, playing());
	}

	@Test
	public void upGoesBackToTheGridAndStopsPlayback() {
		DetailsActivity details = openDetails(startMain().get(), 0).get();
		shadowOf(details).clickMenuItem(R.id.action_playlist);
		// Up stops play all and starts MainActivity with CLEAR_TOP, which clears the activities
		// above it.
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertEquals(0, playing());
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void qIsBengalisOwnElseTheEnglishOneAtTheBasePosition() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// initDB and manageDatabase run first so that the table exists for the insert; startMain
		// then finds it and leaves it as it is.
		DatabaseAccessor.initDB(context);
		DatabaseHelper.manageDatabase(context);
		// Adds a third language whose only name has Al-Malik's base without marks and its own q.
		DatabaseAccessor.wdb.execSQL("INSERT INTO names VALUES (3, 'xx', 'Other', ?, '')",
				new Object[] { "[{\"b\":\"الملك\",\"t\":\"x\",\"m\":\"x\",\"q\":\"own\"}]" });
		MainActivity main = startMain().get();
		ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
		// Drawer index 2 picks the added language, yet its details show Al-Malik's English q
		// rather than its own.
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		assertEquals("Al-Hashr 59:23", text(page(openDetails(main, 0).get()), R.id.tvDisplayQ));
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		// Bengali, at index 1, shows its own q.
		assertEquals("সূরা হাশর ৫৯:২২", text(page(openDetails(main, 0).get()), R.id.tvDisplayQ));
	}
}
