/*
 * A dialog fragment offering a list of four options plus Rate and Close buttons. The list opens
 * MoreApps, a feedback email, the change log or AboutActivity, chosen by the tapped index. Rate
 * opens the store listing for this package through a market: URI. Email and rating catch
 * ActivityNotFoundException, so a device with no handler just prints the error and nothing opens.
 */
package com.melvolio.nameofallah;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.inscription.ChangeLogDialog;

public class Options extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] optionItems = new String[] { "More Apps", "Feedback",
				"Change log", "About" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.options_title)
				.setItems(optionItems, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// which is the index into optionItems, so reordering that array means
						// reordering these cases.
						switch (which) {
						case 0:
							Intent i = new Intent(getActivity(),
									MoreApps.class);
							startActivity(i);
							break;

						case 1:
							goForEmail();
							break;
						case 2:
							ChangeLogDialog changeLogDialog = new ChangeLogDialog(
									getActivity());
							changeLogDialog.show();
							break;
						case 3:
							Intent about = new Intent(getActivity(),
									AboutActivity.class);
							startActivity(about);
							break;
						}
					}
				});
		// Add action buttons
		builder.setPositiveButton("Rate this app",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						goForRating();
					}
				});
		builder.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Dismisses the dialog held by this fragment.
						Options.this.getDialog().dismiss();
					}
				});
		return builder.create();
	}

	public void goForRating() {

		// The store listing is found by this app's own package name.
		String appPackageName = getActivity().getPackageName();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + appPackageName));
		// To count with Play market backstack, After pressing back button,
		// to taken back to our application, we need to add followingflags to intent.
		marketIntent.addFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// Without an installed app that handles market: URIs nothing opens.
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void goForEmail() {
		// The address comes from a string resource, and the subject resource is a format string
		// filled with the app name.
		String[] emailaddress = new String[] { getResources().getString(
				R.string.feedback_email) };
		String subject = String.format(getResources().getString(
				R.string.feedback_email_subject), getResources().getString(
				R.string.app_name));
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailaddress);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// The plain text type limits the chooser to apps that accept plain text for sending.
		emailIntent.setType("text/plain");
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
