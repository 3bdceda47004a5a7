/*
 * A ChoiceDialog over the animspeed array, stored under "animspeed", with index 2 checked when
 * nothing is saved.
 */
package com.jalrelix.wetglasslwpfree;

/**
 * Animation speed, 0 to 4 from very slow to very fast.
 */
public class AnimSpeedDialog extends ChoiceDialog
{
	public AnimSpeedDialog()
	{
		super(R.string.animspeed, R.array.animspeed, "animspeed", 2);
	}
}
