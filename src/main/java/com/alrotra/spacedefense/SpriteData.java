/*
 * Plain record of position, speed, damage, frame index, angle and an idle flag.
 */
package com.alrotra.spacedefense;

public class SpriteData {
	float x, y, speed;
	int damage, frameIndex;
	double angle;
	boolean idle;
}
