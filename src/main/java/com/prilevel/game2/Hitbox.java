package com.prilevel.game2;

public class Hitbox {
	public Hitbox(int type, float x, float y, float w, float h) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	/**
	 * Multiplies both position and size, so scaling twice compounds.
	 */
	public void scale(float w, float h) {
		this.x *= w;
		this.y *= h;
		this.width *= w;
		this.height *= h;
	}

	public float x;
	public float y;
	public float width;
	public float height;
	public int type;
}
