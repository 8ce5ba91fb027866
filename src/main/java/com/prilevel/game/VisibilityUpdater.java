/*
 * Runnable that applies a stored visibility to the mission list; callers set the value first, then
 * post it to the activity handler.
 */
package com.prilevel.game;

class VisibilityUpdater implements Runnable {
	private int visibility;
	final MissionSelect screen;

	VisibilityUpdater(MissionSelect screen) {
		this.screen = screen;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	@Override
	public void run() {
		screen.missionList.setVisibility(visibility);
	}
}
