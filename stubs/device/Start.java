// Stand-in for Android's part in running the wallpaper, and the start command
// (mvn -q test -Dtest=Start): creates the MainActivity service and a wallpaper engine, gives the engine
// a surface, and plays the GL thread, printing what the stand-in device drew. The tests drive the
// wallpaper through the same methods.
package device;

import static device.ShadowAndroidGL20.frameBufferQuads;
import static device.ShadowAndroidGL20.frameBufferSize;
import static device.ShadowAndroidGL20.uniforms;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidGraphicsLiveWallpaper;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.jalrelix.wetglasslwpfree.MainActivity;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(DeviceRunner.class)
public class Start {

	/** The GL thread's GL10, which libGDX only sets the viewport on. */
	private static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> null);

	public MainActivity service;
	public WallpaperService.Engine engine;
	public AndroidGraphicsLiveWallpaper graphics;

	/** Creates the service and its engine and shows the wallpaper on a width x height surface. */
	public void start(int width, int height) {
		GdxNativesLoader.disableNativesLoading = true;
		service = Robolectric.buildService(MainActivity.class).create().get();
		engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		graphics = (AndroidGraphicsLiveWallpaper)service.getLiveWallpaper().getGraphics();
		// The view's GL thread would get no display from the stand-in EGL: it ends, and this plays it.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(graphics.getView(), "mGLThread"), "requestExitAndWait");
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		// As WallpaperService.Engine.reportVisibility does before it calls onVisibilityChanged.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		engine.onVisibilityChanged(true);
		// Passes a null EGLConfig, where Android's GL thread passes the config it chose.
		graphics.onSurfaceCreated(GL, null);
		graphics.onSurfaceChanged(GL, width, height);
	}

	public void resize(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		graphics.onSurfaceChanged(GL, width, height);
	}

	/** Draws one frame; the device's quad counts then hold that frame's. */
	public void frame() {
		ShadowAndroidGL20.frameBufferQuads = 0;
		ShadowAndroidGL20.screenQuads = 0;
		graphics.onDrawFrame(GL);
	}

	@Test
	public void run() {
		start(480, 800);
		for (int frame = 1; frame <= 400; frame++) {
			frame();
			if (frame <= 5 || frame % 25 == 0)
				System.out.printf("frame %d: %d droplet and trail quads into a %dx%d frame buffer, u_width %.2f, u_height %.2f%n",
						frame, frameBufferQuads, frameBufferSize[0], frameBufferSize[1], uniforms.get("u_width"),
						uniforms.get("u_height"));
		}
	}
}
