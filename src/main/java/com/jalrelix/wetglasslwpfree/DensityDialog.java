/*
 * A ChoiceDialog over the density array, stored under "density", with index 9 checked when nothing
 * is saved.
 */
package com.jalrelix.wetglasslwpfree;

/**
 * Droplet density, 0 to 9 for 1 to 10 droplets.
 */
public class DensityDialog extends ChoiceDialog
{
	public DensityDialog()
	{
		super(R.string.density, R.array.density, "density", 9);
	}
}
