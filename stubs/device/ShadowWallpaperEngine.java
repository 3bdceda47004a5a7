// Stand-in for the system's wallpaper binder: an engine driven without it is never a preview.
package device;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	@Implementation
	protected boolean isPreview() {
		// Fixed false; Android's answer comes from how the engine was attached.
		return false;
	}
}
