/*
 * A ChoiceDialog over the renderquality array, stored under "renderquality", with index 2 checked
 * by default.
 */
package com.jalrelix.wetglasslwpfree;

/**
 * Render quality, 0 to 3 from low to highest.
 */
public class RenderQualityDialog extends ChoiceDialog
{
	public RenderQualityDialog()
	{
		super(R.string.renderquality, R.array.renderquality, "renderquality", 2);
	}
}
