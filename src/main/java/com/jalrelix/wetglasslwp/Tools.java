/*
 * Static libGDX helpers: a random float in a range through MathUtils, and pixels per centimetre
 * along x, read from Gdx.graphics, which must be set up first.
 */
package com.jalrelix.wetglasslwp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

public class Tools {

	/**
	 * A random float from min up to max.
	 */
	public static float Rnd(float min, float max) {
		return MathUtils.random(min, max);
	}

	/**
	 * Pixels in one centimetre along x.
	 */
	public static float oneCMX() {
		return Gdx.graphics.getPpcX();
	}

}
