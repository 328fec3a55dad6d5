package com.alrotra.spacedefense;

/**
 * Mutable state holder; waveIndex, deathTimer and flashTimer start at zero.
 */
public class GameState {
	int waveIndex = 0;
	int deathTimer = 0;
	int flashTimer = 0;
	
	float positionX, positionY, velocityX, velocityY;
	
	double angle;
	int towerCount, enemyCount, health;
	float maxHealth;
	boolean paused, finished, dead;
	int[] raySpreads, extraRaySpreads;
}
