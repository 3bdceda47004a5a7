/*
 * Shows the settings menu and opens a dialog for each list row, handing every dialog the same
 * allprefs preferences that the wallpaper service reads. Row 4 starts a gallery pick. Its result
 * arrives in onActivityResult, which opens BGDialog with the chosen image URI. Changes reach the
 * running wallpaper through the static CONFIG_CHANGED flag inherited from WetGlass.
 */
package com.jalrelix.wetglasslwpfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class WetGlassSettings extends Activity implements AdapterView.OnItemClickListener
{
	private SharedPreferences prefs;

	/**
	 * Never assigned, so the request code is Java's default 0.
	 */
	private static int BG_PICK_RESULT;

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		setContentView(R.layout.main);

		ListView menu = (ListView)findViewById(R.id.menu);
		menu.setOnItemClickListener(this);

		prefs = getSharedPreferences("allprefs", MODE_PRIVATE);
	}

	/**
	 * Closes the screen and raises the flag that tells the wallpaper its configuration changed.
	 */
	public void saveSettings(View v)
	{
		finish();
		MainActivity.WGListener.CONFIG_CHANGED = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (position)
		{
		case 0:
		{
			RenderQualityDialog rqd = new RenderQualityDialog();
			rqd.prefs = prefs;
			rqd.show(getFragmentManager(), "renderquality");
			break;
		}
		case 1:
		{
			DensityDialog dd = new DensityDialog();
			dd.prefs = prefs;
			dd.show(getFragmentManager(), "densitydialog");
			break;
		}
		case 2:
		{
			AnimSpeedDialog asd = new AnimSpeedDialog();
			asd.prefs = prefs;
			asd.show(getFragmentManager(), "animspeeddialog");
			break;
		}
		case 3:
		{
			SizeDialog sd = new SizeDialog();
			sd.prefs = prefs;
			sd.show(getFragmentManager(), "size dialog");
			break;
		}
		case 4:
			int counter = prefs.getInt("bgchangecount", 0);
			// Picking is allowed while fewer than 3 backdrop changes have been saved; BGDialog
			// adds one per OK, so the fourth attempt shows the demo notice instead.
			if (counter < 3)
			{
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, BG_PICK_RESULT);
			}
			else
			{
				new DemoDialog(R.string.demonotice_bg, this);
			}
			break;
		case 5:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog_title)));
			break;
		case 6:
			AboutDialog ad = new AboutDialog();
			ad.show(getFragmentManager(), "about dialog");
			break;
		case 7:
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setData(Uri.parse("http://games.example/wetglass.html"));
			startActivity(in);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BG_PICK_RESULT)
		{
			// A cancelled pick or missing data opens no dialog and leaves the current backdrop as
			// it is.
			if ((resultCode == RESULT_OK) && (data != null))
			{
				BGDialog bgd = new BGDialog();
				bgd.prefs = prefs;
				bgd.imageUri = data.getData();
				bgd.show(getFragmentManager(), "choosebg");
			}
		}
	}
}
