package com.prilevel.game2;

public class Level {
	public Hitbox[] spawnPoints;
	public int[] typeStarts;
	/** r: the number of enemies the level sends. */
	public int totalSpawns;

	public Level(int c, int r, Hitbox[] spawnPoints, int[] typeStarts) {
		this.totalSpawns = r;
		this.spawnPoints = spawnPoints;
		this.typeStarts = typeStarts;
	}
}
