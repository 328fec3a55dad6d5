package com.alrotra.spacedefense;

public class Projectile {

	/**
	 * Plain data holder; hitTimer starts at 0.
	 */
	float x, y, maxLives;
	double angle;
	int hitTimer = 0, lives;

}
