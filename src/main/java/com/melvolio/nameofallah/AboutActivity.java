/*
 * Builds its screen in code: one padded TextView holding the app name, the installed version name
 * and, after a blank line, the about text.
 */
package com.melvolio.nameofallah;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name, its version and a short text about it.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays empty if the lookup fails, so the text then shows the name and a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView about = new TextView(this);
		about.setPadding(32, 32, 32, 32);
		about.setText(getString(R.string.app_name) + " " + version + "\n\n"
				+ getString(R.string.about_text));
		setContentView(about);
	}
}
