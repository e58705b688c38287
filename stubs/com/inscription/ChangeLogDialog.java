// Small working replacement for the ChangeLogDialog library, which no registry serves: it shows the
// app's change log, read from the app's raw resource "changelog", in a dialog.
package com.inscription;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Scanner;

public class ChangeLogDialog {
	private final Context context;

	public ChangeLogDialog(Context context) {
		this.context = context;
	}

	public void show() {
		int id = context.getResources().getIdentifier("changelog", "raw",
				context.getPackageName());
		Scanner scanner = new Scanner(context.getResources().openRawResource(id), "UTF-8");
		String log = scanner.useDelimiter("\\A").next().trim();
		scanner.close();
		new AlertDialog.Builder(context).setTitle("Change log").setMessage(log)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
