/*
 * Tests the main screen: the language drawer and its remembered choice, the ten-name grid, the
 * home button, the intent a grid click sends, play all on a screen too small for every cell, touch
 * interrupting play all, sound lookup by Arabic text and the double back press. cell indexes
 * laid-out children, so it reads adapter positions only while the grid sits at the top.
 */
package com.melvolio.nameofallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	static String cell(MainActivity main, int position, int id) {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartFillsTheGridInEnglish() {
		MainActivity main = startMain().get();
		ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
		assertEquals(2, drawer.getCount());
		assertEquals("English", drawer.getItemAtPosition(0));
		assertEquals("Bengali", drawer.getItemAtPosition(1));
		// English, at index 0, is checked on the first start.
		assertTrue(drawer.isItemChecked(0));
		assertEquals(10, ((GridView) main.findViewById(R.id.gridView)).getCount());
		assertEquals("الرَّحْمَٰنُ", cell(main, 0, R.id.tvBase));
		assertEquals("The Most Gracious", cell(main, 0, R.id.tvMeaning));
	}

	@Test
	public void pickedLanguageShowsAndComesBack() {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
		drawerLayout.openDrawer(drawer);
		// frames lets the drawer's slide animation finish before its state is checked.
		frames(main, 1000);
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		frames(main, 1000);
		// Picking Bengali refills the grid and closes the drawer.
		assertEquals("অতি দয়ালু", cell(main, 1, R.id.tvMeaning));
		assertFalse(drawerLayout.isDrawerOpen(drawer));
		// After a full teardown, a fresh launch must still show Bengali, checked at index 1, so
		// the choice outlives the activity.
		controller.pause().stop().destroy();

		MainActivity again = startMain().get();
		assertEquals("পরম করুণাময়", cell(again, 0, R.id.tvMeaning));
		assertTrue(((ListView) again.findViewById(R.id.drawer_list)).isItemChecked(1));
	}

	@Test
	public void homeTogglesTheDrawer() {
		MainActivity main = startMain().get();
		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		View drawer = main.findViewById(R.id.drawer_list);
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main, 1000);
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main, 1000);
		assertFalse(drawerLayout.isDrawerOpen(drawer));
	}

	@Test
	public void gridClickOpensDetailsOnThatName() {
		MainActivity main = startMain().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The extras carry the clicked position, the language name and the whole list of ten
		// MeaningItems, which needs MeaningItem to be Serializable.
		assertEquals(3, intent.getIntExtra("CURRENT_MEANING_POSITION", -1));
		assertEquals("English", intent.getStringExtra("CURRENT_LANGUAGE"));
		assertEquals(10, ((List<?>) intent.getSerializableExtra("CURRENT_MEANING_ITEMS")).size());
	}

	/**
	 * The small screen holds only some cells, so play all has to scroll to reach the later names.
	 */
	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void playAllHighlightsAndScrollsThroughTheCellsThenEnds() {
		MainActivity main = startMain().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		shadowOf(main).clickMenuItem(R.id.action_playlist);
		int scrolled = 0;
		for (int i = 1; i <= 10; i++) {
			assertEquals(noa(i), playing());
			// The child index is the adapter position minus the first visible position: i = 8
			// (position 7) with first visible 4 gives child 3.
			View cell = grid.getChildAt(i - 1 - grid.getFirstVisiblePosition());
			// The playing cell's highlight is a TransitionDrawable background.
			assertTrue(cell.getBackground() instanceof TransitionDrawable);
			scrolled = Math.max(scrolled, grid.getFirstVisiblePosition());
			idle(CLIP);
		}
		// The grid must have scrolled at some point; after the tenth clip a toast shows, the grid
		// is back at the top and nothing plays.
		assertTrue(scrolled > 0);
		assertEquals("End reached. Moving to the first. Play All to start again.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid.getFirstVisiblePosition());
		assertEquals(0, playing());
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void touchingTheGridStopsPlayAllAndRestRestartsIt() {
		MainActivity main = startMain().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		shadowOf(main).clickMenuItem(R.id.action_playlist);
		long t = SystemClock.uptimeMillis();
		// The move comes 50 ms after the down and already stops the sound before the finger lifts.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
		assertEquals(0, playing());
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 50, 0));
		// A second of rest after the lift restarts play all from the first visible cell, whose
		// sound is noa(first + 1).
		idle(1000);
		assertEquals(noa(grid.getFirstVisiblePosition() + 1), playing());
	}

	@Test
	public void soundIsFoundWithOrWithoutArabicMarks() {
		MainActivity main = startMain().get();
		// Matching ignores Arabic marks: Al-Malik with marks gives noa(3), Ar-Rahman without marks
		// still gives noa(1), and text with no match gives 0.
		assertEquals(noa(3), main.getResourceIdByTag("الْمَلِكُ", main.baseMeaningItem));
		assertEquals(noa(1), main.getResourceIdByTag("الرحمن", main.baseMeaningItem));
		assertEquals(0, main.getResourceIdByTag("القيوم", main.baseMeaningItem));
	}

	@Test
	public void secondBackWithinTwoSecondsLeavesEitherScreen() {
		MainActivity main = startMain().get();
		DetailsActivity details = openDetails(main, 0).get();
		// The first back shows a toast and stays; a second press within the window leaves, and the
		// main screen keeps the same rule.
		details.onBackPressed();
		assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());
		details.onBackPressed();
		assertTrue(details.isFinishing());
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backPressesMoreThanTwoSecondsApartStay() {
		MainActivity main = startMain().get();
		shadowOf(main).clickMenuItem(R.id.action_playlist);
		// Back stops play all even when it does not leave.
		main.onBackPressed();
		assertEquals(0, playing());
		// 2001 ms is just past the two-second window, so this press counts as a new first press.
		idle(2001);
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}
}
