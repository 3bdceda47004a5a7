/*
 * A dialog fragment that builds an AlertDialog with the app name as its title and the about text;
 * the OK button has no listener, so it only closes the dialog.
 */
package com.jalrelix.wetglasslwpfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The app's name and one line about it.
 */
public class AboutDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(R.string.about)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
