// Stand-in for libGDX's native library: the Matrix4 natives that the camera and SpriteBatch call, in
// Java. Matrices are column-major, as in Matrix4.val.
package device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Matrix4.class, isInAndroidSdk = false)
public class ShadowMatrix4 {

	/** mata := mata * matb */
	@Implementation
	protected static void mul(float[] mata, float[] matb) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				for (int k = 0; k < 4; k++)
					product[row + 4 * col] += mata[row + 4 * k] * matb[k + 4 * col];
		System.arraycopy(product, 0, mata, 0, 16);
	}

	/** Inverts values in place through Matrix4's own inv(); false, leaving values as they are, if singular. */
	@Implementation
	protected static boolean inv(float[] values) {
		try {
			System.arraycopy(new Matrix4(values).inv().val, 0, values, 0, 16);
			return true;
		} catch (RuntimeException singular) {
			return false;
		}
	}

	/** Multiplies each vector (x, y, z, 1) by mat and divides by w. */
	@Implementation
	protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		for (int i = offset; i < offset + numVecs * stride; i += stride) {
			float x = vecs[i], y = vecs[i + 1], z = vecs[i + 2];
			float w = x * mat[3] + y * mat[7] + z * mat[11] + mat[15];
			for (int row = 0; row < 3; row++)
				vecs[i + row] = (x * mat[row] + y * mat[row + 4] + z * mat[row + 8] + mat[row + 12]) / w;
		}
	}
}
