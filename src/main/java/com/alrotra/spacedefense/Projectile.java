package com.alrotra.spacedefense;

public class Projectile {

	/**
	 * Plain data holder; life starts at 0.
	 */
	float x, y, speed;
	double angle;
	int life = 0, kind;

}
