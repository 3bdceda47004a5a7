/*
 * Base for the settings dialogs that pick one entry of a string array and store its position as an
 * int preference. A subclass passes the title, array, key and default index. The host then sets
 * prefs, and the fragment's dialog checks the stored index, or the default when none is stored. A
 * tap writes the new index and dismisses the dialog.
 */
package com.jalrelix.wetglasslwpfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Single-choice dialog over a string array. The saved index is checked, and a pick saves its index
 * under the key and closes. prefs must be set before show().
 */
public abstract class ChoiceDialog extends DialogFragment
{
	/**
	 * Read both when the dialog is built and when an item is tapped, so it has to stay set for the
	 * dialog's whole life.
	 */
	public SharedPreferences prefs;

	private final int title;
	private final int items;
	private final String key;
	private final int defaultValue;

	protected ChoiceDialog(int title, int items, String key, int defaultValue)
	{
		this.title = title;
		this.items = items;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setSingleChoiceItems(items, prefs.getInt(key, defaultValue), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// commit() writes synchronously, so the new index is stored before the
						// dialog goes away.
						prefs.edit().putInt(key, which).commit();
						dialog.dismiss();
					}
				}).create();
	}
}
