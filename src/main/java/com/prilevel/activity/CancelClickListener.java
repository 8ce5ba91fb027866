/*
 * Cancel-button listener for BoardDialog. It only dismisses the dialog and leaves the pending
 * board untouched.
 */
package com.prilevel.activity;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener{

	final BoardDialog dialog;
	CancelClickListener(BoardDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}	
	
}
