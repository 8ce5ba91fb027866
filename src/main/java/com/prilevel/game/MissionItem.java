/*
 * Holds one mission row's picture resource and title for the adapter.
 */
package com.prilevel.game;

class MissionItem {
	final MissionSelect screen;
	int imageResource;
	String title;

	public MissionItem(MissionSelect screen, int image, String title) {
		super();
		this.screen = screen;
		imageResource = image;
		this.title = title;
	}
}
