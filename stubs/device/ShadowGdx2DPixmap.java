// Stand-in for libGDX's native library: Gdx2DPixmap's image decoding (any format javax.imageio reads, to
// RGBA8888) and blank pixmaps, in Java. Drawing into a pixmap does nothing.
package device;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Gdx2DPixmap.class, isInAndroidSdk = false)
public class ShadowGdx2DPixmap {

	/** Bytes per pixel of each GDX2D_FORMAT_*. */
	private static final int[] BYTES_PER_PIXEL = {0, 1, 2, 3, 4, 2, 2};

	/** Null, as the native loader, when the bytes are no image. */
	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		} catch (IOException e) {
			return null;
		}
		if (image == null)
			return null;
		ByteBuffer pixels = newPixmap(nativeData, image.getWidth(), image.getHeight(), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				pixels.putInt(Integer.rotateLeft(image.getRGB(x, y), 8));
		pixels.clear();
		return pixels;
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		// Stores 1 where the native library stores the pixmap's address.
		nativeData[0] = 1;
		nativeData[1] = width;
		nativeData[2] = height;
		nativeData[3] = format;
		return ByteBuffer.allocateDirect(width * height * BYTES_PER_PIXEL[format]).order(ByteOrder.BIG_ENDIAN);
	}
}
