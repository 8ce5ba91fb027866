package com.prilevel.game;

/**
 * One row of the mission list: image resource and title.
 */
class MissionItem {
	final MissionSelect screen;
	int imageResource;
	String title;

	public MissionItem(MissionSelect completed, int image, String title) {
		super();
		screen = completed;
		imageResource = image;
		this.title = title;
	}
}
