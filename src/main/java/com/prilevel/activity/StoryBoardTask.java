/*
 * Runnable that releases the given board and loads the story board. It hides the mission list if
 * that board was a MissionSelect, clears pending touches and sets status 2.
 */
package com.prilevel.activity;

import com.prilevel.game.MissionSelect;
import com.prilevel.game.Sprite;

class StoryBoardTask implements Runnable{
	
	final SniperView view;
	final Sprite board;
	
	StoryBoardTask(SniperView view, Sprite board){
		this.view = view;
		this.board = board;
	}

	@Override
	public void run() {
		
		board.release();
		view.storyBoard.load();
		if(board instanceof MissionSelect){
			((MissionSelect)board).hideList();
		}
		view.clearEvents();
		
		view.boardStatus = 2;

	}

}
