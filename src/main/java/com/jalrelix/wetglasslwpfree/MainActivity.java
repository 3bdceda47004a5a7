/*
 * Runs the wet glass scene as a live wallpaper through libGDX. On creation it sets the shared
 * allprefs density to 2 when it is absent, then starts the WetGlass renderer with GL ES 2.0
 * through WGListener. WGListener passes home-screen offset changes on to WetGlass and ignores
 * preview-state changes.
 */
package com.jalrelix.wetglasslwpfree;

import android.content.SharedPreferences;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.jalrelix.wetglasslwp.WetGlass;

public class MainActivity extends AndroidLiveWallpaperService
{
	@Override
	public void onCreateApplication()
	{
		super.onCreateApplication();

		SharedPreferences p = getSharedPreferences("allprefs", MODE_PRIVATE);
		if (!p.contains("density"))
		{
			// Written only when the key is missing, so a density chosen in settings is kept.
			p.edit().putInt("density", 2).commit();
		}

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = true;

		initialize(new WGListener(), cfg);
	}

	public static class WGListener extends WetGlass implements AndroidWallpaperListener 
	{        

		@Override
		public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{             
			super.onOffsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void previewStateChange(boolean isPreview)
		{    	   
		}

	}

}
