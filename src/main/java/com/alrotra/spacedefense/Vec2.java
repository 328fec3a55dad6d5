/*
 * Plain holder for an x and y pair plus an angle.
 */
package com.alrotra.spacedefense;

public class Vec2 {
	float x, y;
	double angle;
}
