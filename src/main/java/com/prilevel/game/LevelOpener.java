/*
 * Runnable posted to the activity handler that highlights the given list position and scrolls the
 * list to it.
 */
package com.prilevel.game;

class LevelOpener implements Runnable {
	final MissionSelect screen;
	final int level;
	
	LevelOpener(MissionSelect screen, int selection){
		this.screen = screen;
		level = selection;
	}

	@Override
	public void run() {
		screen.adapter.setSelectedIndex(level);
		screen.adapter.notifyDataSetInvalidated();
		screen.missionList.setSelection(level);
	}
	
}
