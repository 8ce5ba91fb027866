/*
 * Runnable that releases the given board and opens the game board. It hides the mission list if
 * that board was a MissionSelect, clears pending touches and sets status 3.
 */
package com.prilevel.activity;

import com.prilevel.game.MissionSelect;
import com.prilevel.game.Sprite;

class GameBoardTask implements Runnable{
	
	final SniperView view;
	final Sprite board;
	
	GameBoardTask(SniperView view, Sprite board){
		this.view = view;
		this.board = board;
	}
	
	@Override
	public void run() {
		board.release();
	 	view.gameBoard.openBoard();
	 	if(board instanceof MissionSelect){
	 		((MissionSelect)board).hideList();
	 	}
	 	view.clearEvents();
     	view.boardStatus = 3;
	}

}
