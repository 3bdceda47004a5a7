/*
 * A ChoiceDialog over the size array, stored under "size", with index 5 checked by default.
 */
package com.jalrelix.wetglasslwpfree;

/**
 * Droplet size, 0 to 9 from smallest to largest.
 */
public class SizeDialog extends ChoiceDialog
{
	public SizeDialog()
	{
		super(R.string.size, R.array.size, "size", 5);
	}
}
