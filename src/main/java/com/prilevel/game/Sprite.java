package com.prilevel.game;

public interface Sprite {
	
	boolean isPressed();
	
	void release();
}
