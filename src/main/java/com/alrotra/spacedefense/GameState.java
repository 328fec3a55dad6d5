package com.alrotra.spacedefense;

/**
 * Mutable state holder; waveIndex, lives and coins start at zero.
 */
public class GameState {
	int waveIndex = 0;
	int lives = 0;
	int coins = 0;
	
	float positionX, positionY, velocityX, velocityY;
	
	double elapsedTime;
	int towerCount, enemyCount, selectedTower;
	float scrollOffset;
	boolean paused, finished, soundOn;
	int[] towerSlots, enemySlots;
}
