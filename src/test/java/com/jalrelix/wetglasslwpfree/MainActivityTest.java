/*
 * Drives the wallpaper through the device in Start. Each test starts it on a 480x800 surface,
 * draws frames and reads what ShadowAndroidGL20 recorded: quads drawn into the frame buffer and
 * onto the screen, the frame buffer and unit-1 texture sizes, and uniforms by name. Settings come
 * from the "allprefs" preferences and from custombackdrop.png in the app's files directory. After
 * a start, a change to either is taken up only once the static WetGlass.CONFIG_CHANGED is raised
 * before the next frame. The quad counts are per frame, because Start.frame() zeroes them before
 * it draws.
 */
package com.jalrelix.wetglasslwpfree;

import static device.ShadowAndroidGL20.frameBufferQuads;
import static device.ShadowAndroidGL20.frameBufferSize;
import static device.ShadowAndroidGL20.screenQuads;
import static device.ShadowAndroidGL20.screenUnit1Size;
import static device.ShadowAndroidGL20.uniforms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrelix.wetglasslwp.WetGlass;

import device.DeviceRunner;
import device.Start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(DeviceRunner.class)
public class MainActivityTest
{
	/**
	 * Size of the backdrop texture on unit 1 when no custom image is loaded; the fallback tests
	 * compare against it.
	 */
	private static final int[] ASSET_BACKDROP = { 64, 64 };

	private final Start device = new Start();
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("allprefs",
			Context.MODE_PRIVATE);

	/** Starts on a 480x800 surface and draws the given number of frames. */
	private void run(int frames)
	{
		device.start(480, 800);
		for (int i = 0; i < frames; i++)
			device.frame();
	}

	private File customBackdrop()
	{
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "custombackdrop.png");
	}

	@Test
	public void startWritesDensityTwoAndTheRainBuildsUp()
	{
		// run(0) starts without drawing a frame, so the density check sees only what the start
		// wrote.
		run(0);
		assertEquals(2, prefs.getInt("density", -1));
		for (int frame = 1; frame <= 4; frame++)
		{
			device.frame();
			// Frame-buffer quads grow by one per frame up to three: frames 1, 2, 3 and 4 give 1,
			// 2, 3 and 3, while the screen always gets one quad.
			assertEquals(Math.min(frame, 3), frameBufferQuads);
			assertEquals(1, screenQuads);
		}
		assertArrayEquals(ASSET_BACKDROP, screenUnit1Size);
		// Set through glUniform1i, which the device stores as a float, hence the exact compare
		// with 1.
		assertEquals(1f, uniforms.get("u_backdrop"), 0);
		// Every droplet is over the flow threshold within 300 frames and leaves trail segments.
		int most = 0;
		// Only the peak over frames 5 to 310 is kept, so a single frame with more than three quads
		// passes.
		for (int frame = 5; frame <= 310; frame++)
		{
			device.frame();
			most = Math.max(most, frameBufferQuads);
		}
		assertTrue(most > 3);
	}

	@Test
	public void savedDensityStays()
	{
		prefs.edit().putInt("density", 5).commit();
		run(7);
		assertEquals(5, prefs.getInt("density", -1));
		// At density 5 the seventh frame draws 6 frame-buffer quads, against a steady 3 at density
		// 2.
		assertEquals(6, frameBufferQuads);
	}

	@Test
	public void configChangedReloadsSettingsAndBackdrop() throws Exception
	{
		run(20);
		// With no saved quality, the 480x800 surface gets a 512-square frame buffer.
		assertArrayEquals(new int[] { 512, 512 }, frameBufferSize);
		prefs.edit().putInt("renderquality", 3).putInt("density", 0).putFloat("bgratio", 2f).commit();
		ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB), "png", customBackdrop());
		WetGlass.CONFIG_CHANGED = true;
		for (int frame = 1; frame <= 3; frame++)
		{
			device.frame();
			// Density 0 gives one frame-buffer quad on each of the three frames after the reload.
			assertEquals(1, frameBufferQuads);
		}
		assertFalse(WetGlass.CONFIG_CHANGED);
		// Quality 3 doubles the frame buffer to 1024 square, and unit 1 now holds the 256x256
		// custom image.
		assertArrayEquals(new int[] { 1024, 1024 }, frameBufferSize);
		assertArrayEquals(new int[] { 256, 256 }, screenUnit1Size);
		// 0.3 is the portrait aspect 480/800 = 0.6 divided by the saved bgratio of 2.
		assertEquals(0.3f, uniforms.get("u_width"), 0.001f);
		assertEquals(1f, uniforms.get("u_height"), 0.001f);
	}

	@Test
	public void rotationToLandscapeKeepsTheBackdropAspect()
	{
		run(2);
		assertEquals(0.6f, uniforms.get("u_width"), 0.001f);
		device.resize(800, 480);
		device.frame();
		// In landscape the axes swap: u_width is 1 and u_height is 480/800 = 0.6.
		assertEquals(1f, uniforms.get("u_width"), 0.001f);
		assertEquals(0.6f, uniforms.get("u_height"), 0.001f);
	}

	@Test
	public void backdropThatIsNoImageIsLoggedAndTheOldOneStays() throws Exception
	{
		run(5);
		Files.write(customBackdrop().toPath(), "not an image".getBytes());
		WetGlass.CONFIG_CHANGED = true;
		device.frame();
		assertFalse(ShadowLog.getLogsForTag("wetglass").isEmpty());
		// The reload still ran: one frame-buffer quad, as on a first frame, and unit 1 keeps the
		// 64x64 asset.
		assertEquals(1, frameBufferQuads);
		assertEquals(1, screenQuads);
		assertArrayEquals(ASSET_BACKDROP, screenUnit1Size);
	}

	@Test
	public void backdropThatIsNoImageAtTheFirstStartGivesTheAsset() throws Exception
	{
		// The unreadable file is there before the start, so the very first load has to fall back
		// to the asset.
		Files.write(customBackdrop().toPath(), "not an image".getBytes());
		run(1);
		assertEquals(1, screenQuads);
		assertArrayEquals(ASSET_BACKDROP, screenUnit1Size);
	}
}
