/*
 * Posted to the activity handler so that populateList runs there instead of inline.
 */
package com.prilevel.game;

class ListPopulator implements Runnable {
	final MissionSelect screen;

	ListPopulator(MissionSelect screen){
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.populateList();
	}
}
