/*
 * Has no screen: onCreate asks the system to view a store search and always finishes, whether or
 * not an app took it.
 */
package com.melvolio.nameofallah;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the maker's other apps in the store, then closes.
 */
public class MoreApps extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no app for the scheme, the exception is only printed.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Melvolio")));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		finish();
	}
}
