/*
 * Models one water drop on the glass: either a round head droplet or a trail segment drawn as a
 * one-pixel-high strip of the same ball texture. Each update adds weightGainRate to weight and
 * moves position by velocity, so weight rises steadily and a caller can compare it to a threshold.
 * The parent and lastChild links chain trail segments to each other and to the head, and draw uses
 * the parent's position and radius to stretch a segment between the two. Position and velocity are
 * held by reference, so the in-place setters change the shared vectors.
 */
package com.jalrelix.wetglasslwp;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class Droplet {

	private Vector2 position;
	private Vector2 velocity;
	private float weight; // on glass
	private float radius;
	private float radiusY;
	public boolean dead = false;
	public Droplet parent; // previous droplet in trail
	public Droplet lastChild; // next droplet in trail
	public float targetalpha = 1;
	public float despawnRadius = 1;
	private boolean isTrail = false;
	public float phase;
	public float phaseAlterationSpeed, verticalSpeedScale;
	public static Vector2 GRAVITY = new Vector2(0, -0.1f);
	public static float FLUID_THICKNESS_FACTOR = 0.95f;
	private float weightGainRate;
	private long spawntime;
	public long decaytime;
	private Sprite sprite;
	private float[] vertices;

	public Droplet(AssetManager am, boolean isTrail) {

		// Base radius follows screen density and is doubled on desktop before a random 0.5 to 1.5
		// factor; density 2 gives 140, then 70 to 210. A later setRadius call replaces this value.
		radius = 70 * Gdx.graphics.getDensity();
		radiusY = radius;
		this.isTrail = isTrail;

		phase = Tools.Rnd(0, (float) (Math.PI * 2));
		phaseAlterationSpeed = Tools.Rnd(0.3f, 1f);
		verticalSpeedScale = Tools.Rnd(0.7f, 1.3f);
		weightGainRate = Tools.Rnd(0.001f, 0.01f);
		spawntime = System.currentTimeMillis();

		if (!isTrail) {
			sprite = new Sprite(am.get("data/ball.png", Texture.class));
		} else {
			Texture t = am.get("data/ball.png", Texture.class);
			// Takes one row from the middle of the texture at full width, so stretching it keeps
			// the ball's horizontal cross-section.
			sprite = new Sprite(t, 0, t.getHeight() / 2, t.getWidth(), 1);
		}
		// draw writes trail corners straight into this vertex array rather than using sprite
		// position and size.
		vertices = sprite.getVertices(); // for trail

		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
			radius *= 2;

		setWeight(0);
		radius *= Tools.Rnd(0.5f, 1.5f);
		setPosition(new Vector2(0, 0));
		setVelocity(new Vector2(0, 0));
	}

	public Droplet(AssetManager am) {
		this(am, false);
	}

	public void draw(SpriteBatch b) {
		// The strip is a trapezoid whose own end is half its radius wide and whose parent end is
		// half the parent's radius wide, joining the two centres.
		if (isTrail && parent != null) {
			vertices[SpriteBatch.X2] = position.x - radius * 0.5f;
			vertices[SpriteBatch.X3] = position.x + radius * 0.5f;
			vertices[SpriteBatch.Y2] = position.y;
			vertices[SpriteBatch.Y3] = position.y;
			vertices[SpriteBatch.Y4] = parent.getPosition().y;
			vertices[SpriteBatch.Y1] = parent.getPosition().y;
			vertices[SpriteBatch.X4] = parent.getPosition().x + parent.getRadius() * 0.5f;
			vertices[SpriteBatch.X1] = parent.getPosition().x - parent.getRadius() * 0.5f;
		} else {
			// Offsets by half the radius so the sprite sits around position; the sprite's size
			// itself changes only through setRadius(float).
			sprite.setPosition(position.x - radius / 2, position.y - radius / 2);
		}
		sprite.draw(b);
	}

	public void setPosition(Vector2 newPosition) {
		position = newPosition;
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public Vector2 getPosition() {
		return position;
	}

	public Vector2 getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector2 velocity) {
		this.velocity = velocity;
	}

	public void setVelocity(float x, float y) {
		velocity.x = x;
		velocity.y = y;
	}

	public void addVelocity(float x, float y) {
		velocity.x += x;
		velocity.y += y;
	}

	public void scaleVelocity(float sx, float sy) {
		velocity.x *= sx;
		velocity.y *= sy;
	}

	public void update() {

		weight += weightGainRate;
		position.y += velocity.y;
		position.x += velocity.x;

	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setRadius(float radius) {
		// Resizes the sprite square and resets radiusY to match.
		sprite.setSize(radius, radius);
		radiusY = radius;
		this.radius = radius;
	}

	/**
	 * Leaves the sprite size unchanged, unlike the one-argument form.
	 */
	public void setRadius(float radius, float radiusY) {
		this.radius = radius;
		this.radiusY = radiusY;
	}

	public long getSpawnTime() {
		return spawntime;
	}

	public float getRadius() {
		return radius;
	}

	public float getRadiusY() {
		return radiusY;
	}

	public float getWeightGainRate() {
		return weightGainRate;
	}

	public void dispose() {
		// Clears a neighbour's link only if it still points back here, so a segment already
		// relinked elsewhere keeps its newer link.
		if (parent != null && parent.lastChild == this) {
			parent.lastChild = null;
		}
		if (lastChild != null && lastChild.parent == this) {
			lastChild.parent = null;
		}
		parent = null;
		lastChild = null;
	}

}
