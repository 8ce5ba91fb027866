/*
 * Tracks the selected zero-based mission position and loads the matching mission picture, scaled
 * to fit the top-left panel.
 */
package com.prilevel.game;

class LevelSelector implements Runnable {
	final MissionSelect screen;
	int selected;

	LevelSelector(MissionSelect screen) {
        this.screen = screen;
        selected = 0;
    }
    
    public int getSelected(){
    	return selected;
    }
    
    public void setSelected(int level){
    	// Selecting the position already held queues nothing, so the picture is not reloaded.
    	if (level != selected){
    		selected = level;
    		screen.view.queueRunnable(this);
    	}
    }
    
    public void refreshNow(){
    	run();
    }
    
    @Override
    public void run(){
    	// Panel width over 1024 gives an extra scale; for example, a 512-wide panel with scaleX
    	// 1.5 loads the picture at 0.75.
    	float scale = (screen.layout.topLeftRect.right - screen.layout.topLeftRect.left)
				/ 1024f;
		float suitableScaleX = screen.scaleX * scale;
		float suitableScaleY = screen.scaleY * scale;
		// mission numbers are one-based, list positions zero-based
		screen.sprites.loadMissionBitmap(selected + 1, suitableScaleX, suitableScaleY);
    }
}
