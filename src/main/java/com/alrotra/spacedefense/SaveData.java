/*
 * Serializable progress: level 1, 10 lives, 0 coins, and only the first of 11 level slots
 * unlocked.
 */
package com.alrotra.spacedefense;

import java.io.Serializable;

public class SaveData implements Serializable {

	int[] levelUnlocks = new int[11];
	
	int level = 1;
	int lives = 10;
	int coins = 0;
	public SaveData() {
		for(int i = 0; i < levelUnlocks.length; i++) {
			if(i == 0)
				levelUnlocks[i] = 1;
			else
				levelUnlocks[i] = 0;
		}
	}
	
}
