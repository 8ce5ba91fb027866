/*
 * Runnable that releases the given board and loads the menu board's bitmaps. It hides the mission
 * list if that board was a MissionSelect, clears pending touches and sets status 1.
 */
package com.prilevel.activity;

import com.prilevel.game.MissionSelect;
import com.prilevel.game.Sprite;

class MenuBoardTask implements Runnable{
	
	final SniperView view;
	final Sprite board;
	
	MenuBoardTask(SniperView view, Sprite board){
		this.view = view;
		this.board = board;
	}

	@Override
	public void run() {
		board.release();
		
		view.menuBoard.loadBitmaps();
		if(board instanceof MissionSelect){
			((MissionSelect)board).hideList();
		}
    	view.clearEvents();
		view.boardStatus = 1;

		
	}

}
