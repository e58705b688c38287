/*
 * A test used as a launcher: it starts whatever activity the manifest's launch intent names, idles
 * the main looper, then prints the drawer's languages, marking the checked one, and the grid's
 * shown cells. It asserts nothing, so it fails only if starting or reading the screen throws.
 */
package com.melvolio.nameofallah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: it launches what the launcher launches and prints what the
 * screen then shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The class comes from the intent's component by reflection, hence the raw types.
		Class activityClass = Class.forName(launch.getComponent().getClassName());
		Activity activity = (Activity) Robolectric.buildActivity(activityClass, launch)
				.setup().get();
		// idle runs every task queued so far, so posted work is drawn before printing.
		shadowOf(Looper.getMainLooper()).idle();

		ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
		System.out.println("Languages:");
		for (int i = 0; i < drawer.getCount(); i++) {
			System.out.println((drawer.isItemChecked(i) ? " [x] " : " [ ] ")
					+ drawer.getItemAtPosition(i));
		}
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		System.out.println("Grid:");
		// Only laid-out children are printed, so cells off screen are left out, while the drawer
		// loop reads every adapter item.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			System.out.println(" " + ((TextView) cell.findViewById(R.id.tvBase)).getText()
					+ " | " + ((TextView) cell.findViewById(R.id.tvMeaning)).getText());
		}
	}
}
