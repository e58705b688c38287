/*
 * Walks the options dialog, which both screens open from the same menu item: each of its four
 * entries, then its positive and negative buttons. Each entry that starts an activity is checked
 * by building that activity from the intent main started.
 */
package com.melvolio.nameofallah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsTest extends AppTest {
	static AlertDialog options(Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_options);
		idle(0);
		// idle(0) lets the dialog show before the newest one is fetched.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void everyEntryDoesItsPartFromBothScreens() {
		MainActivity main = startMain().get();
		Activity details = openDetails(main, 0).get();
		// Details lists the same entries, and its third is the change log.
		assertEquals("Change log", shadowOf(options(details)).getItems()[2]);

		shadowOf(options(main)).clickOnItem(0);
		Activity moreApps = Robolectric.buildActivity(MoreApps.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("market://search?q=pub:Melvolio",
				shadowOf(moreApps).getNextStartedActivity().getDataString());
		assertTrue(moreApps.isFinishing());

		shadowOf(options(main)).clickOnItem(1);
		Intent email = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// Feedback goes out as a send intent with one recipient and a fixed subject.
		assertArrayEquals(new String[] { "feedback@example.com" },
				email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback on Names", email.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(options(main)).clickOnItem(2);
		idle(0);
		// The change log text begins with the version name.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("1.0"));

		shadowOf(options(main)).clickOnItem(3);
		Activity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		// AboutActivity's single TextView starts with the app name and version.
		assertTrue(text.getText().toString().startsWith("Names 1.0"));

		options(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("market://details?id=com.melvolio.nameofallah",
				shadowOf(main).getNextStartedActivity().getDataString());

		// From here on, Robolectric throws ActivityNotFoundException for intents that nothing
		// resolves; the positive button must survive that and start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		options(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertNull(shadowOf(main).getNextStartedActivity());

		AlertDialog dialog = options(main);
		// The negative button dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
	}
}
