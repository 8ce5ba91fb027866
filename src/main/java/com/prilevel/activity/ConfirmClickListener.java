package com.prilevel.activity;

import android.view.View;

/**
 * Confirm-button listener for BoardDialog. If a board is pending, it queues a switch from that
 * board to the menu board, then dismisses the dialog.
 */
class ConfirmClickListener implements android.view.View.OnClickListener{

	final BoardDialog dialog;
	ConfirmClickListener(BoardDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if(dialog.pendingBoard != null){
			dialog.activity.getSniperView().goToMenuBoard(dialog.pendingBoard);
		}			
		dialog.dismiss();
	}	
	
}
