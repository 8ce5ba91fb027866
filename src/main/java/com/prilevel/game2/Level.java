package com.prilevel.game2;

public class Level {
	public Hitbox[] spawnPoints;
	public int[] typeStarts;
	/** The number of enemies the level sends. */
	public int totalSpawns;

	public Level(int c, int totalSpawns, Hitbox[] spawnPoints, int[] typeStarts) {
		this.totalSpawns = totalSpawns;
		this.spawnPoints = spawnPoints;
		this.typeStarts = typeStarts;
	}
}
