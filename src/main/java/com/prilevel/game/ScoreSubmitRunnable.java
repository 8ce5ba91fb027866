package com.prilevel.game;

class ScoreSubmitRunnable implements Runnable {
	final MenuScreen game;
	
	ScoreSubmitRunnable( MenuScreen game){
		this.game=game;
	}
	@Override
	public void run() {
		game.submitScores();
		
	}
	
}
