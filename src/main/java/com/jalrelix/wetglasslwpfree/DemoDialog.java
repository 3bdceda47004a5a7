/*
 * The constructor alone builds and shows an alert with the app name, the given message resource
 * and an OK button that only closes it; the object keeps nothing.
 */
package com.jalrelix.wetglasslwpfree;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Notice of a limit of the demo. Constructing it shows the message with an OK button.
 */
public class DemoDialog
{
	public DemoDialog(int message, Activity activity)
	{
		new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
