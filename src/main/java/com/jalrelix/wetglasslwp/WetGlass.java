/*
 * Runs the wet-glass wallpaper: each frame it spawns and moves droplets, leaves shrinking trail
 * segments behind heavy ones, and draws droplets and trails into an offscreen framebuffer. That
 * framebuffer is then drawn across the screen through a post shader that also samples the backdrop
 * on texture unit 1. Settings come from preferences in init, which runs from create, from every
 * resize and when CONFIG_CHANGED is set. init rebuilds the framebuffer, backdrop and shader and
 * clears all droplets. create must run initCamera and loadAssets before init, because init fetches
 * assets and render uses the camera.
 */
package com.jalrelix.wetglasslwp;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;

import java.util.Iterator;
import java.util.LinkedList;

public class WetGlass implements ApplicationListener {

	public static final float DROPLET_FLOW_VARIATION = 0.0f;
	private static final float DROPLET_DESPAWN_RADIUS = 0.025f;
	private static final float DEFAULT_FLOW_SPEED = 0.075f;
	public static final float DROPLET_AMPLITUDE = 0.10f;
	private static float DROPLET_DESPAWN_PIXEL_RADIUS = 1;

	private FrameBuffer fbo;
	private static final float DROPLET_WEIGHT_THRESHOLD = 0.30f;
	private static int DROPLET_COUNT = 10;
	public static boolean CONFIG_CHANGED = false;
	private static int DROPLET_SIZE = 8;
	public static int RENDER_QUALITY = 1;
	private Matrix3 accelTransformMatrix;
	public static float DROPLET_FLOW_SPEED = 0;
	private TextureRegion backdrop;
	private float displayRatio;
	private LinkedList<Droplet> droplets = new LinkedList<Droplet>();
	private LinkedList<Droplet> trails = new LinkedList<Droplet>();
	private Preferences prefs;

	private ShaderProgram postFXShader;
	private int shaderTextureLocation;
	private int shaderWLocation;
	private int shaderHLocation;
	private Camera camera;

	private SpriteBatch batch;
	private AssetManager assetManager;
	private TextureLoader.TextureParameter defaulttextureParams;
	private float bgscalex = 1.0f;
	private float bgscaley = 1.0f;
	private float bgratio = 1.0f;
	private float amplitudeScale = 1.0f;

	@Override
	public void create() {

		accelTransformMatrix = new Matrix3();
		accelTransformMatrix.idt();
		batch = new SpriteBatch();
		assetManager = new AssetManager();
		prefs = Gdx.app.getPreferences("allprefs");

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			DROPLET_SIZE *= 1.5;
		}

		initCamera();
		loadAssets();

		init();

	}

	private void init() {
		// Inverts the quality preference into a power-of-two divisor for the framebuffer; the
		// default 2 gives 1, which halves it.
		RENDER_QUALITY = 3 - prefs.getInteger("renderquality", 2);
		// Preference plus one; the default 9 gives 10 droplets.
		DROPLET_COUNT = prefs.getInteger("density", 9) + 1;
		DROPLET_FLOW_SPEED = DEFAULT_FLOW_SPEED * Tools.oneCMX();
		DROPLET_SIZE = prefs.getInteger("size", 5) + 1;
		DROPLET_DESPAWN_PIXEL_RADIUS = DROPLET_DESPAWN_RADIUS * Tools.oneCMX();
		amplitudeScale = 1.0f;

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			RENDER_QUALITY = 0;
			DROPLET_FLOW_SPEED *= 1.5f;
			DROPLET_SIZE *= 1;
			DROPLET_COUNT = 10;
		}

		// Speed levels 0 to 4 scale fall speed and sideways sway by the same factor; level 2 and
		// unknown values keep both at base.
		switch (prefs.getInteger("animspeed", 2)) {
			case 0:
				DROPLET_FLOW_SPEED *= 0.5f;
				amplitudeScale = 0.5f;
				break;
			case 1:
				DROPLET_FLOW_SPEED *= 0.75f;
				amplitudeScale = 0.75f;
				break;
			case 2:
				break;
			case 3:
				DROPLET_FLOW_SPEED *= 1.5f;
				amplitudeScale = 1.5f;
				break;
			case 4:
				DROPLET_FLOW_SPEED *= 2f;
				amplitudeScale = 2.0f;
				break;
			default:
				break;
		}

		// For a 1080 by 1920 screen the texture size is 2048, and quality 1 gives a 1024 by 1024
		// framebuffer.
		int fboSize = getScreenTextureSize() / (int) Math.pow(2, RENDER_QUALITY);

		// configure backdrop image and wraps
		if (Gdx.files.local("custombackdrop.png").exists()) {
			// If loading fails, backdrop keeps its previous value, or gets the asset when it has none.
			try {
				Texture t = new Texture(Gdx.files.local("custombackdrop.png"));
				// Uses the same filters as the bundled assets; mirrored wrap mirrors coordinates
				// outside 0 to 1 instead of clamping them.
				t.setFilter(defaulttextureParams.minFilter, defaulttextureParams.magFilter);
				t.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
				// The old custom texture is released only after the new one has loaded, so a load
				// failure keeps the old backdrop.
				disposeCustomBackdrop();
				backdrop = new TextureRegion(t);
			} catch (Exception e) {
				Gdx.app.log("wetglass", e.getMessage());
				if (backdrop == null) {
					backdrop = new TextureRegion(assetManager.get("data/backdrop.png", Texture.class));
					backdrop.getTexture().setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
				}
			}
		} else {
			backdrop = new TextureRegion(assetManager.get("data/backdrop.png", Texture.class));
			backdrop.getTexture().setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
		}

		// dispose if some old fbo instance exist
		if (fbo != null) fbo.dispose();
		// create new fbo
		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, fboSize, fboSize, false);
		// configure fbo
		fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Runs after the backdrop is set; prepare then discards every droplet and trail and
		// rebuilds the shader.
		scaleBackdrop();
		prepare();
	}

	private void scaleBackdrop() {
		if (backdrop != null) {
			bgratio = prefs.getFloat("bgratio", 1.0f);
			bgscalex = 1.0f;
			bgscaley = 1.0f;

			// The axis where the image is relatively wider is shrunk. With bgratio 1.5 and
			// displayRatio 0.5625, bgscalex becomes 0.375 and bgscaley stays 1.
			if (bgratio > displayRatio) {
				bgscalex = displayRatio / bgratio;
			} else {
				bgscaley = bgratio / displayRatio;
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		if (camera != null) {
			camera.viewportWidth = width;
			camera.viewportHeight = height;
			// Centring the camera on half the screen makes world units equal pixels with the
			// origin at the bottom left.
			camera.position.set(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f, 0f);
			camera.update();
		}

		// The accelerometer transform follows the display rotation, with an extra 90 degrees on
		// devices whose native orientation is landscape.
		if (Gdx.input.getRotation() == 90) {
			accelTransformMatrix.setToRotation(90);
		} else if (Gdx.input.getRotation() == 270) {
			accelTransformMatrix.setToRotation(270);
		} else {
			accelTransformMatrix.idt();
		}

		if (Gdx.input.getNativeOrientation() == Input.Orientation.Landscape) {
			accelTransformMatrix.rotate(90);
		}

		displayRatio = (float) width / height;

		// Because init clears the lists, every resize starts the droplets over.
		init();
	}

	@Override
	public void render() {

		if (CONFIG_CHANGED) {
			CONFIG_CHANGED = false;
			init();
		}

		updateGravity();

		updateMetaBalls();

		// Droplets are drawn before trails into the framebuffer, which is cleared first.
		fbo.begin();

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.setProjectionMatrix(camera.combined);
		batch.setShader(null);
		batch.begin();

		for (Droplet droplet : droplets) {
			droplet.draw(batch);
		}

		for (Droplet d : trails) {
			d.draw(batch);
		}

		batch.end();

		fbo.end();

		batch.setColor(Color.WHITE);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();

		batch.setShader(postFXShader);
		// The backdrop goes to unit 1 for the shader's u_backdrop; unit 0 is made active again so
		// the batch binds the framebuffer texture there.
		backdrop.getTexture().bind(1);
		postFXShader.setUniformi(shaderTextureLocation, 1);
		postFXShader.setUniformf(shaderWLocation, bgscalex);
		postFXShader.setUniformf(shaderHLocation, bgscaley);

		// switch back to texture unit 0 for the batch
		Gdx.gl20.glActiveTexture(GL20.GL_TEXTURE0);
		// Starting at the top with a negative height flips the framebuffer image vertically as it
		// fills the screen.
		batch.draw(fbo.getColorBufferTexture(), 0, Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), -Gdx.graphics.getHeight());
		batch.setShader(null);
		batch.end();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		if (fbo != null) fbo.dispose();
		disposeCustomBackdrop();
		if (postFXShader != null) postFXShader.dispose();
		batch.dispose();
		assetManager.dispose();
	}

	/**
	 * Releases a custom backdrop texture. The asset one belongs to the asset manager and stays.
	 */
	private void disposeCustomBackdrop() {
		// Skips textures owned by the asset manager, which releases them in its own dispose.
		if (backdrop != null && !assetManager.containsAsset(backdrop.getTexture())) backdrop.getTexture().dispose();
	}

	private void loadAssets() {
		defaulttextureParams = new TextureLoader.TextureParameter();
		defaulttextureParams.genMipMaps = true;

		defaulttextureParams.minFilter = Texture.TextureFilter.Linear;
		defaulttextureParams.magFilter = Texture.TextureFilter.Linear;

		assetManager.load("data/ball.png", Texture.class, defaulttextureParams);

		assetManager.load("data/backdrop.png", Texture.class, defaulttextureParams);

		// Blocks until both textures are loaded, so the assetManager.get calls in init and Droplet
		// succeed.
		assetManager.finishLoading();
	}

	private void initCamera() {
		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f, 0f);
		camera.update();
	}

	public void onOffsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
	}

	private void updateMetaBalls() {
		// Adds at most one droplet per frame, at a random screen position, until the count is
		// reached.
		if (droplets.size() < DROPLET_COUNT) {
			Droplet d = new Droplet(assetManager);
			// With the default size 6 the radius is 5.4 to 6.6 before the Tools.oneCMX() times 0.1
			// scaling on the next line.
			d.setRadius(Tools.Rnd(DROPLET_SIZE * 0.9f, DROPLET_SIZE * 1.1f));
			d.setRadius(d.getRadius() * Tools.oneCMX() * 0.1f);
			d.setPosition(Tools.Rnd(0, Gdx.graphics.getWidth()), Tools.Rnd(0, Gdx.graphics.getHeight()));
			droplets.add(d);

		}

		for (Droplet droplet : droplets) {
			// Weight rises by 0.001 to 0.01 per frame and is never reset, so a droplet passes 0.30
			// after 30 to 300 frames and from then on steers and drops a trail segment every
			// frame.
			if (droplet.getWeight() > DROPLET_WEIGHT_THRESHOLD) {
				float verticalTravelDistance = -DROPLET_FLOW_SPEED * droplet.verticalSpeedScale;
				float horizontalTravelDistance = (float) Math.sin(droplet.phase) * Tools.oneCMX() * Tools.Rnd(0, DROPLET_AMPLITUDE)
						* amplitudeScale * droplet.phaseAlterationSpeed;
				// The phase step ranges from minus 0.2 pi to plus 0.4 pi, drifting forward by 0.1
				// pi per frame on average.
				droplet.phase += Tools.Rnd((float) -Math.PI * 0.2f, (float) Math.PI * 0.4f);

				droplet.setVelocity(horizontalTravelDistance, verticalTravelDistance);

				Droplet trailElement = spawnStaticDroplet(droplet);

				// The newest segment links to the head, and the previous newest relinks to the
				// newest, so each strip joins one segment to the next closer to the head.
				trailElement.parent = droplet; // set droplet as previous element in trail
				if (droplet.lastChild != null) {
					droplet.lastChild.parent = trailElement; // if droplet already had another child element, set this new
															// one as its parent
				}

				droplet.lastChild = trailElement; // set trailElement as droplet next element in trail

				droplet.lastChild.despawnRadius = DROPLET_DESPAWN_PIXEL_RADIUS;
			}

			droplet.update();

			// A droplet is marked dead only once it is a full radius below the bottom edge.
			if (droplet.getPosition().y < -droplet.getRadius()) {
				droplet.dead = true;
			}
		}

		for (int i = 0; i < droplets.size(); i++) {
			if (droplets.get(i).dead) {
				droplets.get(i).dispose();
				// Decrementing i after removal keeps the next element from being skipped.
				droplets.remove(i--);
			}
		}

		Iterator<Droplet> i = trails.iterator();
		while (i.hasNext()) {
			Droplet d = i.next();

			if (d.getRadius() > d.despawnRadius) {
				// Segments shrink by up to 10 percent a frame until they reach despawnRadius.
				d.setRadius(d.getRadius() * Tools.Rnd(0.9f, 1));
				if (d.decaytime == 0) {
					d.targetalpha = 1 - DROPLET_DESPAWN_PIXEL_RADIUS / d.getRadius();
				}
			}

			d.update();

			// A segment without a decay time is removed once it shrinks to despawnRadius; one with
			// a decay time is removed once that time has passed.
			if (d.getRadius() <= d.despawnRadius && d.decaytime == 0) {
				d.dispose();
				i.remove();
			} else if (d.decaytime > 0 && System.currentTimeMillis() > d.decaytime) {
				d.dispose();
				i.remove();
			}
		}
	}

	private Droplet spawnStaticDroplet(Droplet parent) {
		Droplet d = new Droplet(assetManager, true);
		// The segment is 90 percent of its head's radius, and the position is copied so it stays
		// where it was dropped.
		d.setRadius(parent.getRadius() * 0.9f);
		d.setPosition(new Vector2(parent.getPosition().x, parent.getPosition().y));
		trails.add(d);
		return d;
	}

	private void updateGravity() {

		float gravityScale = 0.01f;

		// The raw accelerometer reading is rotated to screen axes, forced straight down on
		// desktop, then normalised to length 0.01.
		Droplet.GRAVITY.x = Gdx.input.getAccelerometerX();
		Droplet.GRAVITY.y = Gdx.input.getAccelerometerY();
		Droplet.GRAVITY.mul(accelTransformMatrix);

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			Droplet.GRAVITY.y = -1;
		}

		Droplet.GRAVITY.nor().scl(gravityScale);

	}

	private String getSelectedShader() {
		return "fluid"; // default
	}

	private void prepare() {
		clear();

		postFXShader = new ShaderProgram(Gdx.files.internal("data/base.vert"), Gdx.files.internal("data/"
				+ getSelectedShader() + ".frag"));

		if (!postFXShader.isCompiled()) {
			// A shader that fails to compile aborts with its log rather than rendering with a
			// broken program.
			throw new RuntimeException("Shader error: " + postFXShader.getLog());
		}

		shaderTextureLocation = postFXShader.getUniformLocation("u_backdrop");
		shaderWLocation = postFXShader.getUniformLocation("u_width");
		shaderHLocation = postFXShader.getUniformLocation("u_height");

		ShaderProgram.pedantic = false;
	}

	private void clear() {

		if (postFXShader != null) postFXShader.dispose();
		if (droplets != null) droplets.clear();
		if (trails != null) trails.clear();

	}

	public int getScreenTextureSize() {
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		int maxScreenSize = width;
		if (width < height) {
			maxScreenSize = height;
		}
		// Returns the smallest power of two up to 4096 that covers the longer screen side, so 1920
		// gives 2048; larger screens get 512.
		for (int i = 0; i < 13; i++) {
			if (Math.pow(2, i) >= maxScreenSize) {
				return (int) Math.pow(2, i);
			}
		}
		return 512;
	}

}
