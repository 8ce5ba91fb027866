/*
 * Runnable that releases the given board and opens the endless board. It hides the mission list if
 * that board was a MissionSelect, clears pending touches and sets status 4.
 */
package com.prilevel.activity;

import com.prilevel.game.MissionSelect;
import com.prilevel.game.Sprite;

class EndlessBoardTask implements Runnable{
	
	final SniperView view;
	final Sprite board;
	
	EndlessBoardTask(SniperView view, Sprite board){
		this.view = view;
		this.board = board;
	}
	
	@Override
	public void run() {
		board.release();
		view.endlessBoard.open();
		if(board instanceof MissionSelect){
			((MissionSelect)board).hideList();
		}
		view.clearEvents();
	 	view.boardStatus = 4;
	}

}
