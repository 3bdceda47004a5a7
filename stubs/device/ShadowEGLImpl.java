// Stand-in device: the EGL driver. It offers one config, so libGDX takes its OpenGL ES 2.0 path; every
// other EGL call keeps Robolectric's empty answer (no display, no context).
package device;

import com.google.android.gles_jni.EGLImpl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EGLImpl.class, isInAndroidSdk = false)
public class ShadowEGLImpl {

	@Implementation
	protected boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
		// Counts one config yet, unlike EGL, fills no configs entry.
		numConfig[0] = 1;
		return true;
	}
}
