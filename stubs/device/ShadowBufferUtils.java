// Stand-in for libGDX's native library: the BufferUtils natives that the wallpaper calls, in Java.
package device;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BufferUtils.class, isInAndroidSdk = false)
public class ShadowBufferUtils {

	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		// Garbage-collected, whereas the native one allocates memory that is freed only by an
		// explicit call.
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	/** Like the native copy, writes from the start of dst whatever its position and limit. */
	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		FloatBuffer floats = dst instanceof ByteBuffer
				? ((ByteBuffer)dst).duplicate().order(ByteOrder.nativeOrder()).clear().asFloatBuffer()
				: ((FloatBuffer)dst).duplicate().clear();
		floats.put(src, offset, numFloats);
	}
}
