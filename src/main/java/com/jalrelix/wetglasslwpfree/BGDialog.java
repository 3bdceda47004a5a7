/*
 * Lets the user preview a picked image and save it as the wallpaper's custom backdrop. The caller
 * sets prefs and imageUri before showing the dialog. onCreateDialog shows a preview subsampled to
 * the screen size. The OK handler decodes the image again, stretches it to a square power-of-two
 * bitmap, writes it as custombackdrop.png in the app's files directory and stores the image's
 * width-to-height ratio. Each OK also increments bgchangecount and raises WetGlass.CONFIG_CHANGED
 * so the wallpaper reloads.
 */
package com.jalrelix.wetglasslwpfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jalrelix.wetglasslwp.WetGlass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BGDialog extends DialogFragment
{
	/**
	 * Filled in onCreateDialog and read again by the OK handler to size the saved texture.
	 */
	private DisplayMetrics displayMetrics;
	public SharedPreferences prefs;
	public Uri imageUri;

	/**
	 * Set by the scale checkbox; when true the saved texture side is halved.
	 */
	private boolean scaleDownBg = false;
	/**
	 * Width divided by height of the picked image, rewritten by every decodeImage call and saved
	 * as bgratio, because the stored bitmap is square and loses the aspect.
	 */
	private float imageRatio = 1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.choosebgdialoglayout, null);

		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		final ImageView imageView = (ImageView)v.findViewById(R.id.bgimageview);

		CheckBox c = (CheckBox)v.findViewById(R.id.scalebg);
		c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				scaleDownBg = isChecked;

			}
		});

		// Without a URI there is nothing to preview, but the dialog still opens.
		if ((imageView != null) && (imageUri != null))
		{
			try
			{
				// The preview is subsampled to about screen size.
				imageView.setImageBitmap(decodeImage(displayMetrics.widthPixels, displayMetrics.heightPixels));
			}
			catch (Exception e)
			{
				Log.e("wetglass", e.getMessage());
			}
		}

		builder.setTitle(R.string.bgtitle).setView(v).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (prefs != null)
				{
					// A 1080x1920 screen gives 2048 here, or 1024 with scaling on.
					int size = getScreenTextureSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
					if (scaleDownBg)
						size /= 2;

					final File filesDir = getActivity().getFilesDir();
					File backdrop = new File(filesDir, "custombackdrop.png");
					try
					{
						// decodeImage must run before bgratio is written because it sets
						// imageRatio; the result is then stretched to size by size whatever its
						// aspect.
						Bitmap bmp = decodeImage(size, size);
						bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
						FileOutputStream out = new FileOutputStream(backdrop);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						prefs.edit().putFloat("bgratio", imageRatio).commit();
					}
					catch (Exception e)
					{
						Log.e("wetglass", e.getMessage());
					}

					// The count rises even when saving failed above; the settings screen reads it
					// to limit how often the backdrop can be changed.
					int counter = prefs.getInt("bgchangecount", 0);
					prefs.edit().putInt("bgchangecount", ++counter).commit();

					WetGlass.CONFIG_CHANGED = true;
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		return builder.create();
	}

	/**
	 * Decodes the picked image subsampled toward the given size, so a large photo is not decoded at
	 * full resolution. It also sets imageRatio from the image's own size.
	 */
	private Bitmap decodeImage(int reqWidth, int reqHeight) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: no pixels are decoded, only outWidth and outHeight are filled for the
		// ratio and the sample size.
		options.inJustDecodeBounds = true;
		InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
		BitmapFactory.decodeStream(imageStream, null, options);
		imageStream.close();

		imageRatio = (float)options.outWidth / options.outHeight;

		// The first stream has been read through, so a fresh one is opened for the real decode.
		imageStream = getActivity().getContentResolver().openInputStream(imageUri);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
		imageStream.close();
		return bitmap;
	}

	public int getScreenTextureSize(int width, int height)
	{
		int screenTextureSize;
		if (width < height)
			screenTextureSize = height;
		else
			screenTextureSize = width;

		// Smallest power of two up to 4096 covering the larger screen side
		for (int i = 0; i < 13; ++i)
		{
			if (Math.pow(2.0, i) >= screenTextureSize)
			{
				return (int)Math.pow(2.0, i);
			}
		}
		// Reached only when the longer side is over 4096.
		return 512;
	}

	/**
	 * Picks a subsampling factor from the bounds already in options: 1 when the image fits,
	 * otherwise the smaller of the rounded height and width ratios. A 4000x3000 image against
	 * 1080x1920 gives round(1.56)=2 and round(3.70)=4, so 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Either side being too large is enough to subsample.
		if (height > reqHeight || width > reqWidth)
		{
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float)height / reqHeight);
			final int widthRatio = Math.round((float)width / reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
}
