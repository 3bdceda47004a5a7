/*
 * Runs the WetGlassSettings activity under Robolectric and clicks its eight-row menu: four choice
 * dialogs, a gallery pick of a background image, share, about and a website link, plus the button
 * that closes the screen. Clicks are followed by idling the main looper. Dialog fragments are
 * looked up by tag after pending fragment transactions are flushed. Results are read from the
 * "allprefs" preferences, the saved custombackdrop.png and the static WetGlass.CONFIG_CHANGED.
 */
package com.jalrelix.wetglasslwpfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalrelix.wetglasslwp.WetGlass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Native graphics mode gives real Bitmap encoding and decoding, which the background test needs to
 * write a PNG and measure the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WetGlassSettingsTest
{
	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		// The flag is static, so it is cleared here; an assertTrue on it can then pass only
		// through this test's own clicks.
		WetGlass.CONFIG_CHANGED = false;
		// setup() takes the activity through create, start and resume, so the menu exists before
		// the first click.
		activity = Robolectric.buildActivity(WetGlassSettings.class).setup().get();
		prefs = activity.getSharedPreferences("allprefs", Context.MODE_PRIVATE);
	}

	private void clickRow(int position)
	{
		ListView menu = (ListView)activity.findViewById(R.id.menu);
		// Rows 0 to 3 are the choice dialogs, 4 the background pick, 5 share, 6 about and 7 the
		// website; the id passed equals the position.
		assertEquals(8, menu.getAdapter().getCount());
		menu.performItemClick(null, position, position);
		// Click handlers may post work such as showing a fragment, so the looper is idled before
		// the test looks.
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog(String tag)
	{
		// show() commits its fragment transaction asynchronously; flushing it lets
		// findFragmentByTag see the new dialog.
		activity.getFragmentManager().executePendingTransactions();
		DialogFragment f = (DialogFragment)activity.getFragmentManager().findFragmentByTag(tag);
		return f == null ? null : (AlertDialog)f.getDialog();
	}

	@Test
	public void choiceDialogsCheckTheSavedValueAndSaveAPick()
	{
		// Each row holds the menu position, the fragment tag the activity uses, and the index
		// checked when nothing is saved.
		Object[][] rows = { { 0, "renderquality", 2 }, { 1, "densitydialog", 9 }, { 2, "animspeeddialog", 2 },
				{ 3, "size dialog", 5 } };
		String[] keys = { "renderquality", "density", "animspeed", "size" };
		for (Object[] row : rows)
		{
			int position = (Integer)row[0];
			String key = keys[position];
			clickRow(position);
			AlertDialog d = dialog((String)row[1]);
			// Fresh preferences, so the default index is the checked one.
			assertEquals(key, row[2], d.getListView().getCheckedItemPosition());
			d.getListView().performItemClick(null, 1, 1);
			idle();
			assertEquals(key, 1, prefs.getInt(key, -1));
			assertTrue(key, !d.isShowing());

			// Reopening builds a new dialog, which must read the saved 1 back.
			clickRow(position);
			assertEquals(key, 1, dialog((String)row[1]).getListView().getCheckedItemPosition());
		}
	}

	private void pickImage(Uri uri, boolean scaleDown)
	{
		clickRow(4);
		// This row starts the gallery picker for a result rather than opening a dialog.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Returning the uri makes the activity show the choosebg dialog with its scale-down
		// checkbox.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		AlertDialog d = dialog("choosebg");
		((CheckBox)d.findViewById(R.id.scalebg)).setChecked(scaleDown);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void pickedBackgroundIsSavedAsSquareTextureAndCounted()
	{
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200x100 image, so its width-to-height ratio is 2.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The supplier makes a fresh stream for each open, so both picks can read the image.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(png.toByteArray()));
		File saved = new File(activity.getFilesDir(), "custombackdrop.png");
		// The default screen is 320x470, whose larger side rounds up to 512.
		int size = 512;
		for (boolean scaleDown : new boolean[] { false, true })
		{
			pickImage(uri, scaleDown);
			Bitmap b = BitmapFactory.decodeFile(saved.getPath());
			// Unscaled the saved file is 512 wide and scaled down 256; it is square either way,
			// whatever the source's shape.
			assertEquals(scaleDown ? size / 2 : size, b.getWidth());
			assertEquals(b.getWidth(), b.getHeight());
		}
		// bgratio is 200/100 = 2, and the counter rose once for each saved pick.
		assertEquals(2.0f, prefs.getFloat("bgratio", 0), 0.001f);
		assertEquals(2, prefs.getInt("bgchangecount", 0));
		assertTrue(WetGlass.CONFIG_CHANGED);
	}

	@Test
	public void cancelledPickOpensNothing()
	{
		clickRow(4);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(dialog("choosebg"));
	}

	@Test
	public void thirdChangeShowsTheDemoNoticeInsteadOfThePicker()
	{
		// With three changes already counted, row 4 starts no picker and shows the demonotice_bg
		// message.
		prefs.edit().putInt("bgchangecount", 3).commit();
		clickRow(4);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(activity.getString(R.string.demonotice_bg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void shareAboutWebsiteAndSave()
	{
		clickRow(5);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_dialog_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

		clickRow(6);
		assertNotNull(dialog("about dialog"));

		clickRow(7);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://games.example/wetglass.html", web.getDataString());

		// The content root's first view holds the menu and, as its second child, the button that
		// closes the screen.
		ViewGroup root = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(1).performClick();
		// Closing also raises CONFIG_CHANGED, which is the flag that MainActivityTest raises to
		// make a running wallpaper reload.
		assertTrue(activity.isFinishing());
		assertTrue(WetGlass.CONFIG_CHANGED);
	}
}
