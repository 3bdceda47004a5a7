// Stand-in device: the OpenGL ES 2.0 driver behind libGDX's AndroidGL20. It hands out ids, reports every
// shader compiled and linked and every frame buffer complete, and keeps what a run can be checked by:
// the size of each texture and frame buffer made, the uniforms set by name, and the quads drawn into a
// frame buffer and onto the screen. Calls it does not implement draw nothing.
package device;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGL20.class, isInAndroidSdk = false)
public class ShadowAndroidGL20 {

	public static final Map<Integer, int[]> textureSizes = new HashMap<Integer, int[]>();
	public static final Map<String, Float> uniforms = new HashMap<String, Float>();
	/** Size of the frame buffer made last. */
	public static int[] frameBufferSize;
	/** Size of the texture on unit 1 when the screen was drawn last. */
	public static int[] screenUnit1Size;
	public static int frameBufferQuads;
	public static int screenQuads;

	/** Uniform names of each shader as declared, and of each program as linked. */
	private static final Map<Integer, List<String>> declaredUniforms = new HashMap<Integer, List<String>>();
	private static final Map<Integer, String> uniformNames = new HashMap<Integer, String>();
	private static final int[] boundTextures = new int[32];
	private static int lastId;
	private static int activeUnit;
	private static int boundFrameBuffer;

	private static int newId() {
		return ++lastId;
	}

	private static void gen(int n, IntBuffer ids) {
		for (int i = 0; i < n; i++)
			ids.put(ids.position() + i, newId());
	}

	@Implementation
	protected int glCreateShader(int type) {
		return newId();
	}

	@Implementation
	protected int glCreateProgram() {
		return newId();
	}

	@Implementation
	protected void glGenTextures(int n, IntBuffer textures) {
		gen(n, textures);
	}

	@Implementation
	protected void glGenFramebuffers(int n, IntBuffer framebuffers) {
		gen(n, framebuffers);
	}

	@Implementation
	protected void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// Only GL_COMPILE_STATUS answers 1; every other query, an info log length included, reads
		// 0, where a driver reports real values.
		params.put(0, pname == GL20.GL_COMPILE_STATUS ? 1 : 0);
	}

	/** Notes the uniforms that the source declares. */
	@Implementation
	protected void glShaderSource(int shader, String string) {
		Matcher m = Pattern.compile("uniform\\s+\\w+\\s+(\\w+)").matcher(string);
		List<String> names = new ArrayList<String>();
		while (m.find())
			names.add(m.group(1));
		declaredUniforms.put(shader, names);
	}

	@Implementation
	protected void glAttachShader(int program, int shader) {
		List<String> active = declaredUniforms.computeIfAbsent(program, p -> new ArrayList<String>());
		for (String name : declaredUniforms.get(shader))
			if (!active.contains(name))
				active.add(name);
	}

	@Implementation
	protected void glGetProgramiv(int program, int pname, IntBuffer params) {
		if (pname == GL20.GL_ACTIVE_UNIFORMS)
			params.put(0, declaredUniforms.get(program).size());
		else
			params.put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected String glGetActiveUniform(int program, int index, IntBuffer size, Buffer type) {
		// Fills neither size nor type, which a driver sets for each uniform.
		return declaredUniforms.get(program).get(index);
	}

	@Implementation
	protected int glCheckFramebufferStatus(int target) {
		// Always complete, unlike GL, which checks the attachments.
		return GL20.GL_FRAMEBUFFER_COMPLETE;
	}

	@Implementation
	protected void glActiveTexture(int texture) {
		activeUnit = texture - GL20.GL_TEXTURE0;
	}

	@Implementation
	protected void glBindTexture(int target, int texture) {
		boundTextures[activeUnit] = texture;
	}

	@Implementation
	protected void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format,
			int type, Buffer pixels) {
		// Records the size but keeps no pixels, unlike GL, which stores the image.
		if (level == 0)
			textureSizes.put(boundTextures[activeUnit], new int[] {width, height});
	}

	@Implementation
	protected void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		frameBufferSize = textureSizes.get(texture);
	}

	@Implementation
	protected void glBindFramebuffer(int target, int framebuffer) {
		boundFrameBuffer = framebuffer;
	}

	@Implementation
	protected int glGetUniformLocation(int program, String name) {
		// A new location on every call, even for the same name, unlike GL, which gives one stable
		// location per uniform and -1 for unknown names.
		int location = newId();
		uniformNames.put(location, name);
		return location;
	}

	@Implementation
	protected void glUniform1f(int location, float x) {
		uniforms.put(uniformNames.get(location), x);
	}

	@Implementation
	protected void glUniform1i(int location, int x) {
		uniforms.put(uniformNames.get(location), (float)x);
	}

	@Implementation
	protected void glDrawElements(int mode, int count, int type, Buffer indices) {
		drawn(count);
	}

	private static void drawn(int indices) {
		if (boundFrameBuffer != 0) {
			frameBufferQuads += indices / 6;
		} else {
			screenQuads += indices / 6;
			screenUnit1Size = textureSizes.get(boundTextures[1]);
		}
	}
}
