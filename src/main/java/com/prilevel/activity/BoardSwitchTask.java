/*
 * Runnable that leaves the given board. It resumes a saved game, or else opens the story board,
 * then clears pending touches and sets status 3.
 */
package com.prilevel.activity;

import com.prilevel.game.MissionSelect;
import com.prilevel.game.Sprite;

class BoardSwitchTask implements Runnable{
	
	final SniperView view;
	final Sprite board;
	
	BoardSwitchTask(SniperView view, Sprite board){
		this.view = view;
		this.board = board;
	}
	
	@Override
	public void run() {
		board.release();
		if(view.gameBoard.hasSaves()){
			view.gameBoard.resumeGame();
		}else{
			// This only queues a StoryBoardTask, which runs after this task and resets boardStatus
			// to 2.
			view.goToStoryBoard(board);
		}
		if(board instanceof MissionSelect){
			((MissionSelect)board).hideList();
		}
     	view.clearEvents();
     	view.boardStatus = 3;
	}

}
