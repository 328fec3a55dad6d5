/*
 * Static tables that map an index to drawable resource ids for the pause, tower, enemy and
 * explosion images.
 */
package com.alrotra.spacedefense;

public class ResourceIds {
	static int[] pauseIconIds = new int[]{
		R.drawable.pause1, R.drawable.pause2
	};
	static int[] towerIconIds = new int[]{
		R.drawable.tower1, R.drawable.tower2, R.drawable.tower3, R.drawable.tower4,
		R.drawable.tower5, R.drawable.tower6, R.drawable.tower7, R.drawable.tower8,
		R.drawable.tower9
	};
	
	/**
	 * The order is not numeric: index 2 holds enemy4, and enemy3 is last, at index 10.
	 */
	static int[] enemyIconIds = new int[]{
		R.drawable.enemy1, R.drawable.enemy2, R.drawable.enemy4, R.drawable.enemy5,
		R.drawable.enemy6, R.drawable.enemy7, R.drawable.enemy8, R.drawable.enemy9,
		R.drawable.enemy10, R.drawable.enemy11, R.drawable.enemy3
	};
	
	static int[] explosionIconIds = new int[]{
		R.drawable.explosion1, R.drawable.explosion2, R.drawable.explosion3,
		R.drawable.explosion4, R.drawable.explosion5, R.drawable.explosion6,
		R.drawable.explosion7, R.drawable.explosion8, R.drawable.explosion9,
		R.drawable.explosion10
	};
}
