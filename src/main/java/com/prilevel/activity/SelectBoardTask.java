/*
 * Runnable that releases the given board and shows the mission select list. It then clears pending
 * touches and sets status 6.
 */
package com.prilevel.activity;

import com.prilevel.game.Sprite;

class SelectBoardTask implements Runnable{
	
	final SniperView view;
	final Sprite board;
	
	SelectBoardTask(SniperView view, Sprite board){
		this.view = view;
		this.board = board;
	}

	@Override
	public void run() {
		board.release();
		
		view.selectBoard.showList();
    	view.clearEvents();
		view.boardStatus = 6;

		
	}

}
